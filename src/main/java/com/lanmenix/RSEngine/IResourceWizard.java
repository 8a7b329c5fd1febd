/*
 * Resource preparation contract: init binds an Activity and the IResourceWizardClient that
 * receives progress and outcome, and the other methods supply archive details, download results
 * and lifecycle events.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.os.Messenger;

public interface IResourceWizard 
{
    void init(Activity act, IResourceWizardClient c);
    void SetBuiltInResourceArchive(String binary_assets_filename);
    void AddAPK(boolean main, int version, long size);
    void PrepareResources();
    public void onFinishedDownload(boolean bSuccess);
    public Messenger getMessengerForDownloadSerice();
    public void onResume();
    public void onStop(Activity activity);
}
