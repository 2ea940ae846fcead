package cn.telleto.android.digitize.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.telleto.android.digitize.activity.PronTrainActivity;
import cn.telleto.android.digitize.kj_ecyx.R;

/**
 * 首页下方的内容区：发音练习入口
 */
public class HomeFragment extends Fragment {

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		Button pronTrainButton = new Button(getActivity());
		pronTrainButton.setText(R.string.study_pron_text);
		pronTrainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PronTrainActivity.class));
			}
		});
		layout.addView(pronTrainButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}
}
