package com.valrovan.official.contract;

/**
 * Marker for the presenters; each contract's Presenter adds its own methods.
 */
public interface IBasePresenter {
}
