/*
 * Shows an artist's biography as a styled HTML page in a WebView. onCreate reads the artist id
 * from the intent, loads the Artist model and builds one HTML string: an inline stylesheet, a name
 * header, the artist image floated left and the biography markup. The activity finishes without
 * showing anything when the id is absent or the load fails. onDestroy tears the WebView down.
 */
package com.bridania.master.lineup.artist;

import android.os.Bundle;
import android.webkit.WebView;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.AppResources;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

public class ArtistBioActivity extends AnalyticActivity {

    /**
     * Stays null when onCreate finishes early, hence the null check in onDestroy.
     */
    private WebView bioWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(AppResources.LayoutIds.artist_bio_activity);
        
        // -1 marks a missing extra and closes the screen straight away.
        long artistId = this.getIntent().getLongExtra("OPEN_ARTIST_BY_ID", -1);
        
        if (artistId == -1) {
            finish();
        } else {
            Artist artist;
            try {
                // Any load failure ends the activity, and the return skips the WebView setup.
                artist = (Artist) ModelCore.getInstance().loadModel(Model.ModelType.ARTIST,artistId, true);
            } catch (Exception e) {
                e.printStackTrace();
                this.finish();
                return;
            }
            
            bioWebView = (WebView)findViewById(AppResources.IdRes.artist_bio_webview);
        
            String bioString = artist.biography;
            // Only this exact white font tag is rewritten to black, matching the black bio_content
            // text; other spellings are left as they are.
            bioString = bioString.replace("<font color=\"white\">", "<font color=\"black\">");            
            
            StringBuilder html = new StringBuilder();
            
            // The stylesheet defines the three classes used by the name header, body and image
            // below.
            html.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><style>\n");                
            html.append(".artist_name {\n");
            html.append("\tcolor: #36a5d0;\n");
            html.append("\tfont-family: Sensibility, arial, helvetica;\n");
            html.append("\tfont-weight: bold;\n");
            html.append("\tfont-size:1.5em;\n");
            html.append("\tpadding:.3em 0 .2em 0;\n");
            html.append("\tborder-bottom: #eee solid .1em;\n");
            html.append("\tmargin:0 .25em .4em .25em;\n");
            html.append("}\n");
            html.append("\n");
            html.append(".bio_content {\n");
            html.append("\n");
            html.append("\tcolor: #000;\n");
            html.append("\tfont-family: arial, helvetica, sans-serif;\n");
            html.append("\tfont-size:1.0em;\n");
            html.append("\tline-height:1.4em;\n");
            html.append("\tmargin:0 .4em 0 .4em;\n");
            html.append("}\n");
            html.append("\n");
            html.append(".artistimage {\n");
            html.append("\tpadding:0 .5em 0em 0;\n");
            html.append("\twidth:9em;\n");
            html.append("}\n");
            html.append("</style>\n");
            html.append("\n");
            // The name, image URL and biography markup go into the page verbatim.
            html.append("<div class='artist_name'>").append(artist.getName()).append("</div>\n\n");
            html.append("<div class='bio_content'>");
            html.append("<img src='").append(artist.imageUrl).append("' align='left' class='artistimage'>");
            html.append(bioString);
            html.append("</div>");
            
            // With a null base URL the page has no origin for relative paths, so the image only
            // loads from an absolute imageUrl.
            bioWebView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
        }
        
        
    }

    @Override
    protected void onDestroy() {
        if (bioWebView != null) {
            // Destroyed before super.onDestroy so the WebView is released while the activity is
            // still being torn down.
            bioWebView.destroy();
        }
        super.onDestroy();
    }

}
