/*
 * Lets the user browse the device's folders and pick a .m3u playlist. Listing starts at the folder
 * saved under "path" in Prefs, or at the root, once storage read permission is granted, either at
 * once in onCreate or later in onRequestPermissionsResult. openFile and showFiles keep currentDir
 * and entries in step with the list on screen. Choosing a .m3u file saves its folder, starts the
 * list activity with its path and bare name, and closes this screen.
 */
package com.callazo.ip_tvfreedom;

import android.Manifest;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityFileManager extends ListActivity {



    public list listActivity;
    /**
     * Row texts in adapter order: an optional ".." first, then absolute paths, so a clicked
     * position maps straight back to a File.
     */
    private List<String> entries = new ArrayList<String>();
    /**
     * Folder now shown; both goUp and the ".." row depend on it.
     */
    private File currentDir = new File("/");

    Prefs prefs = new Prefs();

    /**
     * Does nothing at the root, where getParent() is null.
     */
    private void goUp()
    {
        if (currentDir.getParent() != null)
        {
            File f = currentDir.getParentFile();
            openFile(f );
        }
    }
    private void openFile(File file)
    {

        // A directory becomes currentDir, its children are listed, and its absolute path goes into
        // the title view.
        if ( file.isDirectory())
        {
            currentDir = file;
            File[] contents = file.listFiles();
            showFiles(contents);
            TextView path = (TextView)findViewById(R.id.titleManager);
            String title = file.getAbsolutePath();
            path.setText(title);
        }
        else
        {
            if (file.getAbsolutePath().toLowerCase().endsWith(".m3u"))
            {


                // Saving the parent folder makes the next launch of this screen open there.
                prefs.putString("path",file.getParent());
                String in =  file.getAbsolutePath();
                // st ends as the index just past the last '/'. For "/sdcard/tv.m3u" (length 14),
                // the six characters after index 7 each decrement it from 14 to 8. The name passed
                // below is then substring(8, 10), "tv", since length minus 4 drops ".m3u".
                int st = in.length();
                for (int i = in.length()-1;i > 0;i--)
                {
                    if (in.charAt(i) == '/')
                    {
                        break;
                    }
                    st--;
                }
                Intent i = new Intent(this,list.class);
                i.putExtra("path",file.getAbsolutePath());
                i.putExtra("file",file.getAbsolutePath().substring(st,in.length()-4));
                startActivity(i);
                // Finishing this activity means Back from the list does not return to the browser.
                finish();
            }
            else{

                Toast t = Toast.makeText(AppGlobals.getContext(),"Is not a .m3u file",Toast.LENGTH_LONG);
                t.show();
            }

        }

    }

    private void showFiles(File[] files)
    {
        entries.clear();


        // The ".." row is shown only below the root.
        if (currentDir.getParent() != null)
            entries.add("..");

        // listFiles() returns null for directories that cannot be read
        if (files != null)
        {
            for (File file : files)
            {
                entries.add(file.getAbsolutePath());
            }
        }

        // A new adapter is set on every call, so the list always shows entries as just rebuilt.
        setListAdapter(new ArrayAdapter<String>(this,R.layout.row, entries));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        String entry = entries.get(position);

        if (entry.equals(".."))
        {
            goUp();
        }
        else
        {
            File file = new File(entry);
            if (file != null)
                openFile(file);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listActivity = new list();



        setContentView(R.layout.activity_file_manager);

        // Prefs needs a Context before its first read, so this must come before the getString
        // calls below.
        prefs.setContext(this);
         if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);

            // Without the permission the list stays empty until onRequestPermissionsResult gets
            // the user's answer.
            return;
         }
        File f;
        // Prefs returns "" for a missing key, so the root is the fallback; also when the stored
        // folder is gone or its storage is unavailable.
        if (prefs.getString("path").equals("") || !new File(prefs.getString("path")).isDirectory()){
            f = new File("/");
        }
        else{
            String s =prefs.getString("path");
            f = new File(s);


        }

        openFile(f);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the one passed to requestPermissions in onCreate. On a grant, the
            // same choice of start folder as in onCreate is repeated.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    File f;
                    if (prefs.getString("path").equals("") || !new File(prefs.getString("path")).isDirectory()){
                        f = new File("/");
                    }
                    else{
                        String s =prefs.getString("path");
                        f = new File(s);

                    }
                    openFile(f);
                } else {
                    Toast t = Toast.makeText(AppGlobals.getContext(),"Permission denided by user!",Toast.LENGTH_LONG);
                    t.show();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }




}
