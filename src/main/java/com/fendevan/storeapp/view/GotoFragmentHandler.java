/*
 * Navigates to one fixed fragment class on the main thread whenever any message arrives, ignoring
 * the message's content. With an empty back stack, or when no fragment carries the class name as
 * its tag, it adds the fragment through AmstUtils.FragmentTran. When that fragment exists but the
 * top back stack entry has another name, it pops back to it. If the fragment is already on top, or
 * there is no FragmentManager, nothing happens.
 */
package com.fendevan.storeapp.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fendevan.storeapp.AmstUtils;
import com.fendevan.storeapp.general.BuildConfigWrapper;

public class GotoFragmentHandler extends Handler
	{
		Class fFragment;
		FragmentManager fm;
		int iFragmentContainerViewId;
		public GotoFragmentHandler(Class fFragmentInput, FragmentManager fmInput,int iFragmentContainerViewIdInput )
		{
			// Bound to the main looper so fragment transactions run on the UI thread, whichever
			// thread sends the message.
			super(Looper.getMainLooper());
			fFragment = fFragmentInput;
			fm = fmInput;
			iFragmentContainerViewId = iFragmentContainerViewIdInput;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (null != fm)
			{
				int iCount = fm.getBackStackEntryCount();
				if (BuildConfigWrapper.inDebug())
				Log.d("Sam", "GotoFragmentHandler getBackStackEntryCount =" + fm.getBackStackEntryCount());
				if (iCount > 0)
				{
					FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(iCount - 1);
					final Fragment fragment = fm.findFragmentByTag(fFragment.getName());
					if (null == fragment)
					{
						AmstUtils.FragmentTran(fFragment, fm, iFragmentContainerViewId, null);
					}
					else if (!fFragment.getName().equalsIgnoreCase(backStackEntry.getName()))
					{
						// Flag 0 pops the entries above the one named after the class but keeps
						// that entry itself; both the fragment tag and the back stack name are
						// expected to be the class name.
						fm.popBackStack(fFragment.getName(), 0);
					}
				}
				else
				{
					AmstUtils.FragmentTran(fFragment, fm, iFragmentContainerViewId, null);
				}
			}
		}

	}
