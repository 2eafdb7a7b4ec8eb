/*
 * Builds the About tab. Its rows open web pages in CommonWebActivity, start an email intent or
 * check for updates, and repeated taps on the image set a "click" preference. The update check
 * calls doGet with UPDATE_VERSION_REQUEST_CODE. onRequestSuccess matches that id and compares the
 * installed version code with the returned Update, then shows either an update dialog with the
 * Update's URL and force flag or a toast. The view is inflated once, cached in a field, and
 * detached from any old parent on each onCreateView.
 */
package com.telvevo.android.yuntv.ui.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.telvevo.android.yuntv.model.Update;
import com.telvevo.android.yuntv.ui.other.CommonWebActivity;
import com.telvevo.android.yuntv.widget.update.UpdateVersionDialog;
import com.example.aa.base.BaseCMFragment;
import com.example.aa.global.EndPoint;
import com.example.aa.util.ManifestUtil;
import com.example.aa.util.SharedPreferencesUtil;

public class AboutTabFragment extends BaseCMFragment
{
    private View view;
    /**
     * Counts image taps for this fragment instance only; the count is not saved, so it starts from
     * zero in a new instance.
     */
    private int clickNumber = 0;
    /**
     * Request id passed to doGet and matched in onRequestSuccess to pick out the version-check
     * response.
     */
    private static final String UPDATE_VERSION_REQUEST_CODE = "updateVersion";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view and its listeners are built once and reused on later onCreateView calls.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tab_about, null);

            TextView versionTev = (TextView) view.findViewById(R.id.info_tev);
            versionTev.setText("云投手机端 Ver" + ManifestUtil.getApkVersionName(getContext()));

            view.findViewById(R.id.about_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                    intent.putExtra("url", "http://www.app-site.example/tv/about/");
                    startActivity(intent);
                }
            });

            view.findViewById(R.id.help_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                    intent.putExtra("url", "http://www.app-site.example/tv/help/");
                    startActivity(intent);
                }
            });

            view.findViewById(R.id.qa_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                    intent.putExtra("url", "http://www.app-site.example/tv/qa/");
                    startActivity(intent);
                }
            });

            view.findViewById(R.id.email_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMail();
                }
            });

            view.findViewById(R.id.update_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doShowProgress();
                    // Shows progress and starts the version check; the answer arrives in
                    // onRequestSuccess under this request id.
                    doGet(UPDATE_VERSION_REQUEST_CODE, EndPoint.getUpdateVersion("0"), Update.class);
                }
            });

            view.findViewById(R.id.image_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickNumber++;
                    // From the fifth tap on, every tap writes true to the "click" preference;
                    // nothing here resets it.
                    if (clickNumber >= 5) {
                        SharedPreferencesUtil.setSharedPreferences(getActivity(), "click", true);
                    }
                }
            });
        }

        // A reused view may still be attached to its previous container; detaching it first avoids
        // the IllegalStateException Android throws when a view that has a parent is added again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    protected void sendMail()
    {
        Intent intent = new Intent();
        // ACTION_SENDTO with a mailto URI targets email apps; if no app can handle it,
        // startActivity throws ActivityNotFoundException.
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@app-site.example"));
        startActivity(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        doShowNavigationBar();
        doSetTitle("关于");
    }

    @Override
    public void onRequestSuccess(String requestId, Object result)
    {
        super.onRequestSuccess(requestId, result);

        if (UPDATE_VERSION_REQUEST_CODE.equals(requestId)) {
            Update update = (Update) result;
            // Fallback used when the manifest version code is not a number; with 10000 the dialog
            // appears only if the server version is above 10000.
            int apkVersionCode = 10000;
            try {
                apkVersionCode = Integer.parseInt(ManifestUtil.getApkVersionCode(getContext()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            boolean isForceUpdate;
            // Only force == 1 makes the dialog forced; any other value makes the update optional.
            if (update.force == 1) {
                isForceUpdate = true;
            } else {
                isForceUpdate = false;
            }
            // Example: an installed code of 12 with server version 13 shows the dialog; a server
            // version of 12 or lower shows the already-latest toast.
            if (apkVersionCode < update.version) {
                UpdateVersionDialog dialog = new UpdateVersionDialog(this.getActivity(), "更新提示", "有新版本需要更新，是否去下载？", update.url, isForceUpdate);
                dialog.show();
            } else {
                doToast("已经是最新版本");
            }
        }
    }
}
