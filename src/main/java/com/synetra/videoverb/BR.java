/*
 * DataBinderMapperImpl's InnerBrLookup maps ids 0 and 1 back to their names.
 */
package com.synetra.videoverb;

/**
 * Ids of the data-binding variables, as the data-binding compiler writes them.
 */
public class BR {
  public static final int _all = 0;

  public static final int videoFile = 1;
}
