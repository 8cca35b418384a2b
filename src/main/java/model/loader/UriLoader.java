package model.loader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * A {@link ModelLoader} that translates {@link Uri} models
 * into arbitrary data types using a {@link LocalUriFetcherFactory}.
 *
 * @param <Data> The type of data retrieved from a Uri using the given
 *     {@link LocalUriFetcherFactory}.
 */
public class UriLoader<Data> implements ModelLoader<Uri, Data> {
  /**
   * Only file, android.resource and content schemes are accepted. Any other scheme, or a Uri
   * without one, makes handles return false.
   */
  public static final Set<String> SCHEMES = Collections.unmodifiableSet(
      new HashSet<>(
          Arrays.asList("file", ContentResolver.SCHEME_ANDROID_RESOURCE,
              ContentResolver.SCHEME_CONTENT)));
  public final LocalUriFetcherFactory<Data> factory;

  public UriLoader(LocalUriFetcherFactory<Data> factory) {
    this.factory = factory;
  }

  @Override
  public LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
    // Keyed by the Uri alone; width, height and options do not reach the fetcher.
    return new LoadData<>(new com.bumptech.glide.signature.ObjectKey(uri), factory.buildFetcher(uri));
  }

  @Override
  public boolean handles(Uri uri) {
    // getScheme can be null, and the set never contains null, so such a Uri is rejected.
    return SCHEMES.contains(uri.getScheme());
  }

  /**
   * Factory interface for building {@link DataFetcher
   * DataFetchers} from Android resources.
   *
   * @param <Data> The type of data that can be obtained from {@link Uri}s via {@link
   *     DataFetcher DataFetchers} built by the factory.
   */
  public interface LocalUriFetcherFactory<Data> {
    /**
     * Called once per buildLoadData, producing a new fetcher for that Uri.
     */
    DataFetcher<Data> buildFetcher(Uri uri);
  }

  /**
   * Loads {@link InputStream}s from Android resource Uris using a {@link
   * android.content.ContentResolver}.
   */
  public static class StreamUriFactory
      implements ModelLoaderFactory<Uri, InputStream>, LocalUriFetcherFactory<InputStream> {
    public final ContentResolver resolver;

    public StreamUriFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override
    public DataFetcher<InputStream> buildFetcher(Uri uri) {
      return new StreamLocalUriFetcher(resolver, uri);
    }

    /**
     * The factory also serves as the fetcher factory, so every loader it builds shares this
     * resolver.
     */
    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      return new UriLoader<>(this);
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  /**
   * Loads {@link ParcelFileDescriptor}s from Android resource Uris using a {@link
   * android.content.ContentResolver}.
   */
  public static class ParcelFileDescriptorUriFactory
      implements ModelLoaderFactory<Uri, ParcelFileDescriptor>,
      LocalUriFetcherFactory<ParcelFileDescriptor> {
    public final ContentResolver resolver;

    public ParcelFileDescriptorUriFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override
    public DataFetcher<ParcelFileDescriptor> buildFetcher(Uri uri) {
      // Opens a ParcelFileDescriptor for the Uri through the resolver given at construction.
      return new FileDescriptorLocalUriFetcher(resolver, uri);
    }

    @Override
    public ModelLoader<Uri, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
      return new UriLoader<>(this);
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  /**
   * Same pattern as the two factories above, producing AssetFileDescriptors.
   */
  public static final class AssetFileDescriptorUriFactory
      implements ModelLoaderFactory<Uri, AssetFileDescriptor>,
      LocalUriFetcherFactory<AssetFileDescriptor> {
    public final ContentResolver resolver;

    public AssetFileDescriptorUriFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override
    public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
      return new UriLoader<>(this);
    }

    @Override
    public void teardown() {
      // Do nothing.
    }

    @Override
    public DataFetcher<AssetFileDescriptor> buildFetcher(Uri uri) {
      return new AssetFileDescriptorLocalUriFetcher(resolver, uri);
    }
  }
}
