package cn.telleto.android.digitize.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.telleto.android.digitize.activity.PronTrainDetailActivity;
import cn.telleto.android.digitize.view.PronTrainItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 发音练习的一页：列出一个分类下的各音（音标），点击进入该音的练习详情
 */
public class PronTrainFragment extends Fragment {
	private static final String ARG_TYPE = "type";
	private static final String ARG_KEYS = "keys";
	private static final String ARG_LABELS = "labels";

	public static PronTrainFragment newInstance(PronTrainItem item) {
		Bundle args = new Bundle();
		args.putString(ARG_TYPE, item.getType());
		args.putStringArrayList(ARG_KEYS, new ArrayList<String>(item.getKeys()));
		args.putStringArrayList(ARG_LABELS, new ArrayList<String>(item.getLabels()));
		PronTrainFragment fragment = new PronTrainFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final String type = getArguments().getString(ARG_TYPE);
		final List<String> keys = getArguments().getStringArrayList(ARG_KEYS);
		List<String> labels = getArguments().getStringArrayList(ARG_LABELS);

		List<String> symbols = new ArrayList<String>();
		for (String label : labels) {
			symbols.add("[" + label + "]");
		}

		ListView listView = new ListView(getActivity());
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, symbols));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), PronTrainDetailActivity.class);
				intent.putExtra("extra_pron_type", type);
				intent.putExtra("extra_pron_key", keys.get(position));
				startActivity(intent);
			}
		});
		return listView;
	}
}
