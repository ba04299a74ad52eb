package com.ixlalor.android.server.location;

/** The hook surface of OpLocationMdm, as its host calls it. */
public interface IOpLocationMdm {

}
