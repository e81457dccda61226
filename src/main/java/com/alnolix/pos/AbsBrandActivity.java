package com.alnolix.pos;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.LogoResources;

/**
 * Classe base per tutte le attività "di brand", cioè che mostrano i loghi del distributore corrente.
 * Gestisce l'applicazione dinamica del logo corretto alla ripresa di un'attività.
 */
public abstract class AbsBrandActivity extends Activity {
    /**
     * Activity per cui il logo non viene applicato.
     */
    public List<Class> noLogoActivities = Arrays.asList(Wiz0.class, Wiz1.class, Wiz2.class, Wiz3.class, Wiz4.class);

    /**
     * Carica il logo del distributore nell'immagine del brand.
     */
    public final void applyBrandLogo() {
        // The match is on the exact runtime class, so a subclass of a listed Wiz class still gets
        // the logo.
        if (noLogoActivities.contains(getClass()))
            return; // nessun logo per le classi definite sopra

        String name = AppPreferences.getCompanyName();
        // With no company name stored, nothing is changed: no logo and no fallback icon.
        if (name != null) {
            // The name is only lowercased and has its spaces replaced, so "Foo Bar" looks up the
            // field ic_logo_foo_bar. Any other character that cannot appear in a field name makes
            // the lookup fail and lands in the fallback.
            try {
                // Crea il nome della drawable nella forma: "ic_logo_" seguito dal nome del distributore in minuscolo e con gli spazi sostituiti dall'underscore.
                String noSpaceName = name.toLowerCase().replace(" ", "_");

                // Ricava l'id della risorsa 'drawable' da caricare a partire dal nome del campo
                int id = LogoResources.class.getField("ic_logo_" + noSpaceName).getInt(null);

                ImageView iv = (ImageView)findViewById(R.id.brand_icon);
                iv.setImageResource(id);
                iv.setPadding(0, 0, 0, 0);

            } catch (Exception e) {
                /*
                nome logo relativo al NoName
                 */
                ImageView iv = (ImageView)findViewById(R.id.brand_icon);
                // If the brand_icon view is missing, name keeps its value, so the white background
                // below is still attempted.
                if (iv != null) {
    				iv.setImageResource(R.drawable.ic_launcher);
                    name = "000n"; // Imposta il nome dell'id NoName in caso di eccezione
    			}
            }
            try {
            	// "000n" is only set by the fallback above, so the white background goes only
            	// behind a distributor logo.
            	if (!"000n".equals(name)) { // Se non è stato caricato NoName imposta lo sfondo bianco
            		View v = findViewById(R.id.brand_icon_container);
            		v.setBackgroundColor(Color.WHITE);
            		v.setPadding(0, 0, 0, 0);
            	}
            } catch (Exception e) {
                // id non trovato, ignoro
            }
        }
    }

    @Override
    public void onResume() {
        // This runs on every resume, so a company name changed on another screen shows up on
        // return.
        super.onResume();
        applyBrandLogo();
    }
}
