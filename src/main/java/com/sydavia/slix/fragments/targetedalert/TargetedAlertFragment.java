/*
 * Lists the alert categories given to the factory and records which of them the device has chosen.
 * onCreate shows the loading indicator and fetches the device's current selection from the server.
 * The save button sends the app ID, the device token and the selected categories. Both replies
 * arrive in onData, which tells them apart by request code, updates the adapter or shows a toast,
 * and hides the loading indicator.
 */
package com.sydavia.slix.fragments.targetedalert;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sydavia.slix.Config;
import com.sydavia.slix.MainActivity;
import com.sydavia.slix.R;
import com.sydavia.slix.WebService;
import com.sydavia.slix.XmlElement;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A fragment listing the targeted alert categories, letting the user choose
 * which ones to receive and save the choice on the server.
 */
public class TargetedAlertFragment extends Fragment implements View.OnClickListener, WebService.Listener {

    private static final String TAG = "TargetedAlertFragment";
    private static final String ARG_APPID = "appId";
    private static final String ARG_CATEGORIES = "categories";
    /**
     * Sent when saving; the fetch in onCreate uses Config.appId instead of this field.
     */
    private String mAppId;
    private ArrayList<String> mCategories;
    private MyTargetedAlertRecyclerViewAdapter mAdapter;
    private RecyclerView mList;

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public TargetedAlertFragment() {
    }

    /**
     * Creates a new instance of the fragment.
     *
     * @param appId      Current application ID.
     * @param categories Targeted alert categories.
     * @return New fragment instance.
     */
    public static TargetedAlertFragment newInstance(String appId, ArrayList categories) {
        TargetedAlertFragment fragment = new TargetedAlertFragment();
        Bundle args = new Bundle();
        args.putString(ARG_APPID, appId);
        // Kept in the arguments bundle so the category list survives recreation, unlike fields set
        // directly.
        args.putStringArrayList(ARG_CATEGORIES, categories);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MainActivity) getActivity()).showLoading();

        // Without arguments, mCategories stays null and the adapter is built with null.
        if (getArguments() != null) {
            mAppId = getArguments().getString(ARG_APPID);
            mCategories = getArguments().getStringArrayList(ARG_CATEGORIES);
        }

        // Built here rather than in onCreateView, so a GetConfig reply can update it before or
        // after the view exists, and a recreated view reattaches the same adapter.
        mAdapter = new MyTargetedAlertRecyclerViewAdapter(mCategories);

        // Get the configuration from the server
        WebService webService = new WebService(getContext(), getString(R.string.sydavia_get_alert_settings), this, WebService.HttpMethod.GET, WebService.RequestCode.GetConfig);
        // A GET request keyed by the device token and Config.appId, answered in onData under
        // GetConfig.
        webService.execute(new NameValuePair[]{
                new BasicNameValuePair("deviceToken", Config.gcm_token),
                new BasicNameValuePair("applicationId", Config.appId)});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_targetedalert_list, container, false);

        mList = view.findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(mAdapter);

        View save = view.findViewById(R.id.save);
        save.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        ((MainActivity) getActivity()).showLoading();

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("applicationId", mAppId));
        params.add(new BasicNameValuePair("deviceId", Config.gcm_token));

        for (String category : mAdapter.getSelectedCategories()) {
            // Adds one pair named "groups" per selected category, so choosing A and B adds two
            // such pairs; with nothing selected only the two ID pairs are sent.
            params.add(new BasicNameValuePair("groups", category));
        }

        WebService webService = new WebService(getContext(), getString(R.string.sydavia_update_alert_settings), this, WebService.HttpMethod.JSON, WebService.RequestCode.UpdateAlertSettings);
        webService.execute(params.toArray(new NameValuePair[params.size()]));
    }

    @Override
    public void onData(String data, WebService.RequestCode requestCode) {
        // The reply may come after the user has left.
        if (getActivity() == null) {
            return;
        }
        switch (requestCode) {
            case UpdateAlertSettings:
                // The comparison is exact and case-sensitive, so any reply other than the string
                // "true" is reported as an error.
                if (data.equals("true")) {
                    Toast.makeText(getContext(), "Settings saved", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getString(R.string.error_alert_settings), Toast.LENGTH_SHORT).show();
                }
                break;
            case GetConfig:
                // Each child of the root is read for its "category" child. A reply with two
                // children holding A and B makes exactly A and B the selected set before the list
                // redraws.
                XmlElement xml = new XmlElement(data);
                List<String> cats = new ArrayList<>();
                for (XmlElement element : xml.getChildren()) {
                    cats.add(element.getChildByName("category").getText());
                }

                mAdapter.setSelectedCategories(cats);
                mAdapter.notifyDataSetChanged();
                break;
        }

        ((MainActivity)getActivity()).hideLoading();
    }
}
