/*
 * Turns a String model into a Uri and hands it to a wrapped Uri loader, which builds the actual
 * LoadData. Empty strings give no Uri, strings starting with '/' become file Uris, and anything
 * else is parsed, falling back to a file Uri when it has no scheme. Each nested factory builds a
 * StringLoader around the Uri loader that the multi-factory assembles for one data type:
 * InputStream, ParcelFileDescriptor or AssetFileDescriptor.
 */
package model.loader;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * A ModelLoader that translates the String model into a Uri before delegating to the wrapped
 * Uri loader.
 *
 * @param <Data> The type of data to load.
 */
public class StringLoader<Data> implements ModelLoader<String, Data> {
  public final ModelLoader<Uri, Data> uriLoader;

  public StringLoader(ModelLoader<Uri, Data> uriLoader) {
    this.uriLoader = uriLoader;
  }

  @Override
  public LoadData<Data> buildLoadData(String model, int width, int height, Options options) {
    Uri uri;
    // An empty or null string yields no Uri, so buildLoadData returns null.
    if (TextUtils.isEmpty(model)) {
      uri = null;
    } else if (model.charAt(0) == '/') {
      // A leading slash is taken as an absolute path, e.g. "/sdcard/a.jpg" becomes a file Uri
      // without being parsed.
      uri = Uri.fromFile(new File(model));
    } else {
      uri = Uri.parse(model);
      final String scheme = uri.getScheme();
      if (scheme == null) {
        // A scheme-less string such as "images/a.png" is reinterpreted as a file path.
        uri = Uri.fromFile(new File(model));
      }
    }
    // The wrapped loader decides whether the scheme is supported; if it rejects the Uri, null is
    // returned even though handles accepted the string.
    return uri != null && uriLoader.handles(uri)
        ? uriLoader.buildLoadData(uri, width, height, options) : null;
  }

  @Override
  public boolean handles(String model) {
    // Accepts every string, leaving all filtering to buildLoadData.
    return true;
  }

  /**
   * Loads {@link InputStream}s using a {@link Uri}.
   */
  public static class StreamFactory implements ModelLoaderFactory<String, InputStream> {
    @Override
    public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // Which schemes work depends on the Uri-to-InputStream loaders registered with the
      // multi-factory.
      return new StringLoader<>(multiFactory.build(Uri.class, InputStream.class));
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  /**
   * Loads {@link ParcelFileDescriptor}s using a {@link Uri}.
   */
  public static class ParcelFileDescriptorFactory
      implements ModelLoaderFactory<String, ParcelFileDescriptor> {
    @Override
    public ModelLoader<String, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
      return new StringLoader<>(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  public static final class AssetFileDescriptorFactory
      implements ModelLoaderFactory<String, AssetFileDescriptor> {

    @Override
    public ModelLoader<String, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
      return new StringLoader<>(multiFactory.build(Uri.class, AssetFileDescriptor.class));
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }
}
