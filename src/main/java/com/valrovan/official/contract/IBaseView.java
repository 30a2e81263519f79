package com.valrovan.official.contract;

/**
 * What every SDK screen offers its presenter: errors, closing, and the progress dialog.
 */
public interface IBaseView {

    /**
     * Receives server, exception or validation text as is, already meant for the user.
     */
    void showError(String msg);

    void quit();

    void showProgressDialog();

    void hideProgressDialog();
}
