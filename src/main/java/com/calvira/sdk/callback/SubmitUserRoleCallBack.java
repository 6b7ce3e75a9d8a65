/*
 * Declares the two outcomes of submitting a user's game role, without details.
 */
package com.calvira.sdk.callback;

public interface SubmitUserRoleCallBack {
    void onSubmitFailed();

    void onSubmitSuccess();
}
