/*
 * Shows the stored translations from an ACache store and lets the user delete one or clear them
 * all. loadData cancels any running TranslationAsync and starts a new one, which parses the JSON
 * array under "translation_data" into Translation objects in the background. The result goes
 * through uiHandler to the UI thread: a non-empty list fills TranslationAdapter, and an empty or
 * null one clears it and shows mEmpty. Deleting rewrites the store from the adapter's list, and
 * clearing writes an empty array and reloads, so the list and the store stay in step.
 */
package com.tellaza.quicktouch.fragment.translation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.model.Translation;
import com.tellaza.quicktouch.pub.BaseFragment;
import com.tellaza.quicktouch.utils.ACache;
import com.tellaza.quicktouch.widget.listanimation.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.tellaza.quicktouch.widget.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class TranslationListFragment extends BaseFragment {
	private ListView dateCustomList;
	private TranslationAsync translationAsync;

	private TranslationAdapter translationAdapter;
	private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
	/**
	 * Initial delay, in milliseconds, handed to the slide-in animation adapter.
	 */
	private long INITIAL_DELAY_MILLIS = 200;
	private ImageButton clearBtn, backBtn;
	private TextView mEmpty;
	/** Holds the translations TranslationService keeps, under "translation_data". */
	private ACache aCache;

	public static TranslationListFragment newInstance() {
		TranslationListFragment mFragment = new TranslationListFragment();
		Bundle bundle = new Bundle();
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/** 给当前的fragment指定布局 */
		View contentView = inflater.inflate(R.layout.translation_list, null);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		
		// Opens the cache named "translation_cache"; every read and write in this fragment goes
		// through this instance.
		aCache = ACache.get(getActivity(), "translation_cache");
		mEmpty = (TextView) view.findViewById(android.R.id.empty);
		backBtn = (ImageButton) view.findViewById(R.id.backBtn);
		clearBtn = (ImageButton) view.findViewById(R.id.clearBtn);
		dateCustomList = (ListView) view.findViewById(R.id.dateCustomList);

		// 翻译记录列表的适配器，带底部滑入动画
		translationAdapter = new TranslationAdapter();
		swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				translationAdapter);
		swingBottomInAnimationAdapter
				.setInitialDelayMillis(INITIAL_DELAY_MILLIS);
		swingBottomInAnimationAdapter.setAbsListView(dateCustomList);
		dateCustomList.setAdapter(swingBottomInAnimationAdapter);

		dateCustomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Translation translation = (Translation) parent
						.getItemAtPosition(position);

				delDialog(translation);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new MaterialDialog.Builder(getActivity())
						.callback(new MaterialDialog.ButtonCallback() {

							@Override
							public void onPositive(MaterialDialog dialog) {
								super.onPositive(dialog);

								// Confirming empties the kept list, then loadData's empty result
								// empties the adapter and shows mEmpty.
								aCache.put("translation_data", "[]");
								loadData();
							}

						}).title(R.string.tip)
						.content(R.string.clear_translation_sure)
						.positiveColorRes(R.color.md_btn)
						.positiveText(R.string.confirm)
						.negativeText(R.string.cancle).show();

			}
		});
	}

	private void delDialog(final Translation translation) {
		new MaterialDialog.Builder(getActivity()).callback(
				new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);

						// Removes the row, then keeps what is left, so it stays deleted.
						translationAdapter.removeDataForLoad(translation);
						// Serialising the adapter's list after the removal makes the store match
						// what is shown. translationList is reachable here because the adapter is
						// an inner class of this fragment.
						aCache.put("translation_data", JSON.toJSONString(translationAdapter.translationList));
						final Toast toast = Toast.makeText(getActivity(),
								R.string.del_success, Toast.LENGTH_SHORT);
						toast.show();
					}

				}).title(R.string.tip).content(R.string.deltranslation_msg)
				.positiveColorRes(R.color.md_btn).positiveText(R.string.confirm)
				.negativeText(R.string.cancle).show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		loadData();
	}

	private void loadData() {

		// Only a task still RUNNING is cancelled. A cancelled AsyncTask skips onPostExecute, so
		// its stale result never reaches uiHandler.
		if (translationAsync != null && translationAsync.getStatus() == AsyncTask.Status.RUNNING) {
			translationAsync.cancel(true);
		}

		translationAsync = new TranslationAsync();
		translationAsync.execute();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancelling here keeps a load that finishes after the fragment is destroyed from posting
		// to uiHandler.
		if (translationAsync != null && translationAsync.getStatus() == AsyncTask.Status.RUNNING) {
			translationAsync.cancel(true);
		}
	}

	/**
	 * Message code that uiHandler checks to recognise a load result.
	 */
	private int HANDLE_REFRESH = 1;
	public class TranslationAdapter extends BaseAdapter {

		private List<Translation> translationList = new ArrayList<Translation>();


		public void setDataForLoad(List<Translation> translationList) {
			// The old list is cleared and then replaced by the caller's list. The adapter keeps
			// that list rather than a copy, and removeDataForLoad later changes it in place.
			this.translationList.clear();

			this.translationList = translationList;
			notifyDataSetChanged();
		}
		
		public void clearDataForLoad() {
			translationList.clear();
			// Unlike the notifyDataSetChanged used by the other two methods, this tells the list
			// its data is no longer valid.
			notifyDataSetInvalidated();
		}
		
		public void removeDataForLoad(Translation translation) {
			// List.remove matches by equals, so if equal entries repeat, only the first one goes.
			translationList.remove(translation);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when there is no recycled view. A recycled row reuses the
			// ViewHolder kept in its tag, so findViewById is not repeated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.translation_item, null);
				holder.textView1 = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.textView2);
				holder.textView3 = (TextView) convertView
						.findViewById(R.id.textView3);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Translation translation = getItem(position);

			holder.textView1.setText(translation.getText());
			holder.textView2.setText(translation.getText_ts());
			holder.textView3.setText(translation.getTime());

			return convertView;
		}

		@Override
		public final int getCount() {
			return translationList.size();
		}

		@Override
		public final Translation getItem(int position) {
			return translationList.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Ids are just positions, so they shift after a removal.
			return position;
		}
	}

	/**
	 * Caches a row's three TextViews: source text, translated text and time.
	 */
	class ViewHolder {
		TextView textView1;
		TextView textView2;
		TextView textView3;
	}
	
	class TranslationAsync extends AsyncTask<Void, Integer, List<Translation>> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Hides the empty view while loading; the handler shows it again only for an empty
			// result.
			mEmpty.setVisibility(View.GONE);
		}

		@Override
		protected List<Translation> doInBackground(Void... params) {

			// A task cancelled before its work starts returns null without reading the cache.
			if (!isCancelled()) {
				return JSON.parseArray(aCache.getAsString("translation_data"), Translation.class);
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<Translation> translationList) {

			super.onPostExecute(translationList);

			// onPostExecute already runs on the UI thread; here the list is passed on as the
			// message's obj.
			Message msg = uiHandler.obtainMessage();
			msg.what = HANDLE_REFRESH;
			msg.obj = translationList;
			uiHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Created with no Looper argument, the handler is bound to the Looper of the thread that
	 * constructs the fragment, and its view updates run there.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == HANDLE_REFRESH) {
				List<Translation> translationList = (List<Translation>) msg.obj;
				if (translationList != null && !translationList.isEmpty()) {
					translationAdapter.setDataForLoad(translationList);
				} else {
					translationAdapter.clearDataForLoad();
					mEmpty.setVisibility(View.VISIBLE);
					// setEmptyView lets the ListView show mEmpty on its own whenever the adapter
					// has no rows.
					dateCustomList.setEmptyView(mEmpty);
				}
			}
		}
	};

}
