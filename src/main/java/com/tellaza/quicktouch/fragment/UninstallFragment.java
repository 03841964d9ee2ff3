/*
 * Has no view. Creating it at once logs "uninstall_hit", removes the lock through
 * LockManager.delLock, shows a toast, and launches the system uninstall screen for this app's own
 * package. All of this runs in onCreate, so adding the fragment is enough to trigger it.
 */
package com.tellaza.quicktouch.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.tellaza.quicktouch.R;
import com.tellaza.quicktouch.lock.LockManager;
import com.umeng.analytics.MobclickAgent;

public class UninstallFragment extends Fragment {


    public UninstallFragment() {
    }


    public static UninstallFragment newInstance() {
        UninstallFragment fragment = new UninstallFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(getActivity(), "uninstall_hit");
        LockManager lm = new LockManager(getActivity());
        // The lock is removed before the uninstall screen opens, so it stays removed even if the
        // user then cancels the uninstall.
        lm.delLock();
        Toast.makeText(getActivity(), R.string.del_lock,Toast.LENGTH_SHORT).show();

        Uri uri = Uri.parse("package:" + getActivity().getPackageName());
        // ACTION_DELETE with a "package:" URI asks the system to confirm removal of that package.
        Intent uninstall_intent = new Intent(Intent.ACTION_DELETE,uri);
        startActivity(uninstall_intent);
    }

}
