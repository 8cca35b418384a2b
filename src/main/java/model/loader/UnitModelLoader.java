/*
 * Passes a model through as its own data. buildLoadData keys the load with an ObjectKey of the
 * model and wraps the model in a fetcher that returns that same object at once. The factory hands
 * out one shared loader for every model type, which works because the loader keeps no per-type
 * state. Fetchers hold no resources, so cleanup and cancel do nothing.
 */
package model.loader;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * A ModelLoader whose model and data are the same object.
 *
 * @param <Model> The type of the model and data.
 */
public class UnitModelLoader<Model> implements ModelLoader<Model, Model> {
  /**
   * Shared by every UnitModelLoaderFactory.build call.
   */
  public static final UnitModelLoader<?> INSTANCE = new UnitModelLoader<>();

  @Deprecated
  public UnitModelLoader() {
    // Do nothing.
  }

  @Override
  public LoadData<Model> buildLoadData(Model model, int width, int height, Options options) {
    // The cache key is the model itself, so equal models share a key.
    return new LoadData<>(new ObjectKey(model), new UnitFetcher<>(model));
  }

  @Override
  public boolean handles(Model model) {
    return true;
  }

  public static class UnitFetcher<Model> implements DataFetcher<Model> {
    public final Model model;

    public UnitFetcher(Model model) {
      this.model = model;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super Model> callback) {
      // Delivers the model synchronously on the calling thread.
      callback.onDataReady(model);
    }

    @Override
    public void cleanup() {
      // Do nothing.
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<Model> getDataClass() {
      // The class comes from the model instance, so a subclass instance reports its own runtime
      // class, and the model must not be null.
      return (Class<Model>) model.getClass();
    }

    @Override
    public void cancel() {
      // Do nothing.
    }

    @Override
    public DataSource getDataSource() {
      // Reported as local because no fetching takes place.
      return DataSource.LOCAL;
    }
  }

  /**
   * Factory for {@link UnitModelLoader}s.
   *
   * @param <Model> The type of input model.
   */
  public static class UnitModelLoaderFactory<Model> implements ModelLoaderFactory<Model, Model> {
    @SuppressWarnings("rawtypes")
    public static final UnitModelLoaderFactory<?> INSTANCE = new UnitModelLoaderFactory();

    @Deprecated
    public UnitModelLoaderFactory() { }

    @SuppressWarnings("unchecked")
    @Override
    public ModelLoader<Model, Model> build(MultiModelLoaderFactory multiFactory) {
      // The unchecked cast works because the loader only returns the model it is given.
      return (ModelLoader<Model, Model>) UnitModelLoader.INSTANCE;
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }
}
