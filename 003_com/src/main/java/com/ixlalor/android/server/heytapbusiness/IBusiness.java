package com.ixlalor.android.server.heytapbusiness;

/**
 * Interface of business
 *
 * @hide
 */
public interface IBusiness {

}
