/*
 * Callbacks that a version check reports to: completion, network error, failure, an update to
 * offer, and an update with a force flag.
 */
package com.selbevia.qzc.util;

import com.selbevia.qzc.bean.VersionUpdate;

public interface CheckVersionListener {
    void onFinish();

    void onNetWorkError();

    void onFailed();

    void showUpdateDialog(VersionUpdate versionUpdate);

    void forceUpdate(VersionUpdate update, boolean forceUpdate);
}
