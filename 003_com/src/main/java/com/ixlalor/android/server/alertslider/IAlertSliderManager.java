package com.ixlalor.android.server.alertslider;

/** The hook surface of AlertSliderManager, as its host calls it. */
public interface IAlertSliderManager {

}
