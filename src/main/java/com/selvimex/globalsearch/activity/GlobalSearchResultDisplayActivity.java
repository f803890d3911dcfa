package com.selvimex.globalsearch.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selvimex.service.serviceorder.common.ServiceInboxFragment;

/**
 * The global search screen: the knowledge search screen started as a global search (its keyword
 * entry, then its results), with mSearckKey as the keyword to edit. Started for a smart block
 * (the intent's "selectedSmartBlock"), its keyword searches that block's records instead.
 */
public class GlobalSearchResultDisplayActivity extends
		com.selvimex.knowledgecenter.activity.GlobalSearchResultDisplayActivity {

	/** The blocks searched: the name handed in, the name their records open under (as their inboxes open them) and the entity of their records. */
	private static final String[][] BLOCKS = {{"SB_SERVICE_ORDER", "SERVICE_ORDER", "serviceOrders"},
			{"SERVICE_ORDER", "SERVICE_ORDER", "serviceOrders"}, {"ReportTime", "ReportTime", "resourceActivities"},
			{"IndirectTime", "IndirectTime", "technicianTimeOffs"}, {"SB_VOC", "SB_VOC", "vocForms"}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("isFromGlobalSearch", true);
		if (getIntent().getStringExtra("search_text") == null) {
			getIntent().putExtra("search_text", getIntent().getStringExtra("mSearckKey"));
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * The results of the keyword in the block that the arguments' "selectedSmartBlock" names (the
	 * tiles hand it upper-cased): its records whose fields hold the keyword, all of them for an
	 * empty one, as inbox rows that open as the block's inbox opens them. Null without a block.
	 */
	public static Fragment blockResults(Bundle arguments, String keyword) {
		String block = arguments == null ? null : arguments.getString("selectedSmartBlock");
		for (String[] searched : BLOCKS) {
			if (searched[0].equalsIgnoreCase(block)) {
				Bundle args = new Bundle();
				args.putString("sb_name", searched[1]);
				args.putString("entityName", searched[2]);
				args.putString("search_text", keyword);
				ServiceInboxFragment results = new ServiceInboxFragment();
				results.setArguments(args);
				return results;
			}
		}
		return null;
	}

	/** The smart block a smart block's search tile asks to search (set with the intent's "selectedSmartBlock"). */
	public static String smartBlockToSearch;
}
