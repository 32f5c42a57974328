/*
 * The wish screen's presenter; EvidenceRecorder only holds its control callback.
 */
package com.dtf.face.ui.toyger;

public interface IWishPresenter {
    interface IWishControlCallback {
    }
}
