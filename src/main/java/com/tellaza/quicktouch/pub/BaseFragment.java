/*
 * Fragment counterpart of the base activity, with the same three helpers backed by a ThreadPool
 * fetched on first use. They build dialogs with getActivity() and post results through
 * getActivity().runOnUiThread, so the fragment must be attached both when a helper starts and when
 * its task completes. onFailureToast turns network exceptions into short toasts.
 */
package com.tellaza.quicktouch.pub;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.tellaza.quicktouch.utils.ThreadPool;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.HttpHostConnectException;

public class BaseFragment extends Fragment {
	protected Object obj;
	protected int dialog_id;
	private ThreadPool threadPool;
	/**
	 * Only records id and obj for subclasses; unlike the activity version, it shows no dialog.
	 */
	protected void showDialog(int id,Object obj){
		this.obj = obj;
		this.dialog_id = id;
	}
	
	protected String getRstr(int id){
		return getResources().getString(id);
	}
	
	protected String getRstr(int id,Object obj){
		return getResources().getString(id,obj);
	}
	
	/**
	 * Cancelling sends false to stopCallback; the pooled task is not interrupted, and pCallback
	 * still runs when the task returns.
	 */
	protected <T> void doProgress(String title,String message,final Callable<T> pCallable,final Callback<T> pCallback,final Callback<Boolean> stopCallback) {
		final ProgressDialog mProgressDialog=ProgressDialog.show(getActivity(), title, message);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(stopCallback!=null){
					stopCallback.onCallback(false);
				}
				dialog.cancel();
			}
		});
		if (threadPool == null) {
			threadPool = ThreadPool.getIntance();
		}
		threadPool.execute(new Runnable() {
			@SuppressWarnings("hiding")
			@Override
			public void run() {
				try {
					final T x=pCallable.call();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							pCallback.onCallback(x);
						}
					});
				} catch (Exception e) {
					// If the task throws, the exception is printed and the dialog closed; pCallback
					// is not invoked.
					e.printStackTrace();
					mProgressDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * With max 100 and a reported progress of 25, the bar shows 25 of 100; each listener call from
	 * the task becomes its own post to the UI thread.
	 */
	protected <T> void doProgressHor(String title,String message,final int max,final ProgressCallable<T> pCallable,final Callback<T> pCallback,final Callback<Boolean> stopCallback) {
		final ProgressDialog pdialog = new ProgressDialog(getActivity());
		pdialog.setTitle(title);
		pdialog.setMessage(message);
		pdialog.setIndeterminate(false);
		// Only the added button can cancel; it sends true to stopCallback and shows a toast, while
		// the task keeps running.
		pdialog.setCancelable(false);
		pdialog.setMax(max);
		pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(stopCallback!=null){
					stopCallback.onCallback(true);
				}
				dialog.cancel();
				Toast.makeText(getActivity(), "取消操作", Toast.LENGTH_SHORT).show();
			}
		});
		pdialog.show();
		if (threadPool == null) {
			threadPool = ThreadPool.getIntance();
		}
		threadPool.execute(new Runnable() {
			@SuppressWarnings("hiding")
			@Override
			public void run() {
				try {
					final T x=pCallable.call(new IProgressListener() {
						@Override
						public void onProgressChanged(final int pProgress) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pdialog.setProgress(pProgress);
								}
							});
						}
					});
					// Dismissal and pCallback happen on the UI thread, and only after call()
					// returns normally.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pdialog.dismiss();
							pCallback.onCallback(x);
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
					pdialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Runs the task without a dialog; a null pCallback just drops the result, and a thrown
	 * exception is only printed.
	 */
	protected <T> void doAsyn(final Callable<T> pCallable,final Callback<T> pCallback) {
		if (threadPool == null) {
			threadPool = ThreadPool.getIntance();
		}
		threadPool.execute(new Runnable() {
			@SuppressWarnings("hiding")
			@Override
			public void run() {
				try {
					final T x=pCallable.call();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(pCallback!=null){
								pCallback.onCallback(x);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Picks a toast by exception type: an unknown host or a failed host connection gives "network
	 * error", SocketTimeoutException gives "request timeout", and HttpResponseException or any
	 * other error gives "request error". Nothing is shown while the fragment is detached, because
	 * getActivity() is then null.
	 */
	public void onFailureToast(Throwable error) {
		if (getActivity() != null) {
			if (error instanceof UnknownHostException || error instanceof HttpHostConnectException) {
				Toast.makeText(getActivity(), "network error", Toast.LENGTH_SHORT).show();
			} else if (error instanceof HttpResponseException) {
				Toast.makeText(getActivity(), "request error", Toast.LENGTH_SHORT).show();
			} else if (error instanceof SocketTimeoutException) {
				Toast.makeText(getActivity(), "request timeout", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "request error", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
