/*
 * Lets the user pick a user agent from a single-choice list of the given strings. The shared
 * settings' userAgentType picks the checked row on creation. Each click writes the clicked index
 * straight into userAgentType, and the dialog does not dismiss itself.
 */
package com.tencent.qqbrowsertv.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.tencent.qqbrowsertv.BrowserSettings;
import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.TvBrowser;

public final class UserAgentDialog extends Dialog implements AdapterView.OnItemClickListener {
  /**
   * BrowserSettingsDialog passes its own array here, so indexes in this list match userAgentType
   * there.
   */
  private final String[] userAgents;
  private ListView listView;

  public UserAgentDialog(Context context, String[] userAgents) {
    super(context, R.style.browser_transparent_style);
    this.userAgents = userAgents;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.settings_useragent);
    listView = (ListView) findViewById(R.id.browser_setting_useragent_list);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listView.setAdapter(new UserAgentAdapter());
    BrowserSettings settings = TvBrowser.INSTANCE.getSettings();
    // userAgentType must be a valid index of userAgents for the initial check.
    listView.setItemChecked(settings.userAgentType, true);

    listView.setOnItemClickListener(this);
  }

  private final class UserAgentAdapter extends BaseAdapter {
    @Override
    public Object getItem(int position) {
      return userAgents[position];
    }

    @Override
    public int getCount() {
      return userAgents.length;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View itemView = convertView;
      if (itemView == null) {
        itemView = View.inflate(parent.getContext(),
            R.layout.settings_useragent_item, null);
      }
      CheckedTextView checkedTextView = (CheckedTextView) itemView;
      checkedTextView.setText(userAgents[position]);
      // The checkmark comes from the ListView's checked position at each bind; the row layout's
      // root is cast to CheckedTextView, so it must be one.
      final int checkedItemPosition = listView.getCheckedItemPosition();
      checkedTextView.setChecked(checkedItemPosition == position);
      return itemView;
    }
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position,
      long id) {
    BrowserSettings settings = TvBrowser.INSTANCE.getSettings();
    settings.userAgentType = position;
    // setItemChecked moves the single check to the clicked row; the settings change stays in
    // memory until it is saved elsewhere.
    listView.setItemChecked(position, true);
  }
}
