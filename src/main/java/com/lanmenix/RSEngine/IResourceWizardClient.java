/*
 * Receives per-file unpacking progress, then success or failure, the failure with or without a
 * message.
 */
package com.lanmenix.RSEngine;

public interface IResourceWizardClient 
{
    void DisplayUnpackingProgress( String archiveName, String fileName, float progress );
    void OnResourceWizardSuccess();
    void OnResourceWizardFail();
    void OnResourceWizardFail( String message );
}
