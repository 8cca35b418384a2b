package model.loader;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * A ModelLoader for translating Uris with http or https schemes into data loaded from a
 * {@link GlideUrl}.
 *
 * @param <Data> The type of data this loader will provide.
 */
public class HttpUriLoader<Data> implements ModelLoader<Uri, Data> {
  /**
   * Only http and https. The match is exact string equality, so an upper-case scheme is not
   * handled.
   */
  public static final Set<String> SCHEMES = Collections.unmodifiableSet(
      new HashSet<>(Arrays.asList("http", "https")));
  public final ModelLoader<GlideUrl, Data> glideUrlLoader;

  public HttpUriLoader(ModelLoader<GlideUrl, Data> urlLoader) {
    this.glideUrlLoader = urlLoader;
  }

  @Override
  public LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
    // The whole Uri string, query included, becomes the GlideUrl. Size and options are passed on
    // unchanged.
    GlideUrl url = new GlideUrl(uri.toString());
    return glideUrlLoader.buildLoadData(url, width, height, options);
  }

  @Override
  public boolean handles(Uri uri) {
    return SCHEMES.contains(uri.getScheme());
  }

  /**
   * Factory for loading {@link InputStream}s from Http/Https {@link Uri Uris}.
   */
  public static class HttpUriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      return new HttpUriLoader<>(multiFactory.build(GlideUrl.class, InputStream.class));
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }
}
