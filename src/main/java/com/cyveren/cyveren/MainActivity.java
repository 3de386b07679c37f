/*
 * Pairs two resource arrays by position: the list shows the strings of one, and a tap reads the
 * drawable id at the same index of the other. Both arrays must therefore keep the same order and
 * length. The tap then starts ZoomInZoomOut with the id, an android.resource URI built from it,
 * and the shown name.
 */
package com.cyveren.cyveren;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the wallpapers named in R.array.wallnames; a tap opens the matching drawable of
 * R.array.walls in ZoomInZoomOut.
 */
public class MainActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.wallnames)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        TypedArray walls = getResources().obtainTypedArray(R.array.walls);
        // An entry that holds no resource id gives 0, which is then passed on both as res and
        // inside the URI.
        int res = walls.getResourceId(position, 0);
        // Released right after the single read, because a TypedArray must be recycled once it is
        // no longer used.
        walls.recycle();
        Intent intent = new Intent(this, ZoomInZoomOut.class);
        intent.putExtra("res", res);
        intent.putExtra("uripath", "android.resource://" + getPackageName() + "/" + res);
        intent.putExtra("wallname", (String) l.getItemAtPosition(position));
        startActivity(intent);
    }
}
