/*
 * The root mapper in androidx.databinding; building it merges in the mapper of the app's own
 * package.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads, as the data-binding compiler writes it: it hands over to the
 * app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.synetra.videoverb.DataBinderMapperImpl());
  }
}
