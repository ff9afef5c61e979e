/*
 * Shows a privacy-policy dialog over the main activity unless the activity is already finishing.
 * Agreeing enables the app service flag, and cancelling closes the activity.
 */
package com.media.videoeditor.features.main;

import app.dialog.PrivacyPolicyDialog;

import app.video2.AppServiceFlags;

public class RatePromptRunnable implements Runnable
{
	private final MainNewActivity activity;

	public RatePromptRunnable(MainNewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (activity.isFinishing())
			return;

		PrivacyPolicyDialog policyDialog = new PrivacyPolicyDialog(activity);
		policyDialog.showWithCallback(new PrivacyPolicyDialog.PrivacyCallback()
		{
			@Override
			public void onAgree()
			{
				AppServiceFlags.enableAppService(activity);
			}

			@Override
			public void onCancel()
			{
				activity.finish();
			}
		});
	}
}
