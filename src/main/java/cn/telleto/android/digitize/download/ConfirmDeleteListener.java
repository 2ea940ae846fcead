/*
 * Confirm button of the delete dialog: it deletes the file DeleteCikuRunnable stored in
 * adapter.currentFile, updates that row's status, clears the activity's selected position and
 * refreshes the list.
 */
package cn.telleto.android.digitize.download;

import android.app.Dialog;
import android.view.View;

import cn.telleto.android.digitize.activity.NewOffLineDownActivity;
import cn.telleto.android.digitize.util.AppPreferences;

	/*当用户需要删除的记录时*/
	class ConfirmDeleteListener implements View.OnClickListener {
		final DeleteCikuRunnable owner;
		final Dialog dialog;
		
		ConfirmDeleteListener(DeleteCikuRunnable owner, Dialog dialog){
			this.owner = owner;
			this.dialog = dialog;
		}
		
		public void onClick(View v) {
			dialog.dismiss();
			owner.adapter.currentFile.delete();
			// Trace: a non-installed ".dict" goes to "5"; any ".audio" also clears its preference
			// and goes to "5"; an installed ".dict" ("9") keeps its status even though its file is
			// gone.
			if(!owner.adapter.items.get(owner.position).status.equals("9") && !owner.type.equals(".audio")){
				owner.adapter.items.get(owner.position).status ="5";
			}else{
			    if(owner.type.equals(".audio")){
			    	AppPreferences.getInstance().saveString(owner.adapter.items.get(owner.position).packId, "");
		            owner.adapter.items.get(owner.position).status ="5";
			    }
			}
			((NewOffLineDownActivity)owner.adapter.context).selectedPosition = -1;
			owner.adapter.notifyDataSetChanged();
		}
	}
