package com.beldarex.core.activities;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beldarex.core.R;
import com.beldarex.core.adapters.GroupAdapter;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.entities.UserSiteDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.services.ServiceManager;
import com.beldarex.core.util.WebUtils;

import java.util.Date;

public class AddCustomSite extends AppCompatActivity {

    EditText txtName;
    EditText txtUrl;
    ImageButton btnValidURL;
    TextView txtError;
    ImageView imgOkCancelIcon;
    TextView txtUrlValidationResults;
    Button btnSaveSite;
    CheckBox chkSiteSuggest;
    Spinner spnGroups;
    LinearLayout laySiteSuggest;

    GroupAdapter groupAdapter;
    /**
     * Set by the spinner listener whenever an item is chosen; it is read on save only when the
     * suggestion box is checked.
     */
    GroupDC selectedGroup;

    AsyncTask<String, Void, Boolean> tskValidateUrl = ValidateUrl();
    /**
     * Created once with the activity, and an AsyncTask instance can run only once, so this works
     * because save is followed straight away by finish().
     */
    AsyncTask<UserSiteDC, Void, Boolean> tskSendUserSite = SendUserSite();

    /**
     * Holds the result of the last format check from the validate button. A failed check sets it
     * to false, but editing the text afterwards does not, which is why ValidateForm checks the
     * format again.
     */
    boolean isValidURL = false;

    DataManager myDataManager;
    MyApplication myApplication;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_custom_site);

        myDataManager = new DataManager();
        myApplication = MyApplication.getInstance();

        btnValidURL = (ImageButton) findViewById(R.id.btnValidURL);
        txtName = (EditText) findViewById(R.id.txtName);
        txtUrl = (EditText) findViewById(R.id.txtUrl);
        txtError = (TextView) findViewById(R.id.txtError);
        imgOkCancelIcon = (ImageView) findViewById(R.id.imgOkCancelIcon);
        txtUrlValidationResults = (TextView) findViewById(R.id.txtUrlValidationResults);
        chkSiteSuggest = (CheckBox) findViewById(R.id.chkSiteSuggest);
        laySiteSuggest = (LinearLayout) findViewById(R.id.laySiteSuggest);

        // The checkbox can be ticked only when groups exist, so a group is read only when the
        // spinner was created and could report a selection.
        if (myDataManager.getCacheGroups().size() > 0) {
            // si hay una lista de grupos almacenada crea el combo
            spnGroups = (Spinner) findViewById(R.id.cboGroups);
            groupAdapter = new GroupAdapter(this, myDataManager.getCacheGroups());
            spnGroups.setAdapter(groupAdapter);
            spnGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedGroup = (GroupDC)parent.getItemAtPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // habilitar el checkbox para sugerir un site
            chkSiteSuggest.setEnabled(true);
        } else {
            // deshabilitar el checkbox para sugerir un site
            chkSiteSuggest.setEnabled(false);
        }

        btnSaveSite = (Button) findViewById(R.id.btnSaveSite);

        btnValidURL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String resultMessage = "";
                String url = "http://".concat(txtUrl.getText().toString());
                if (WebUtils.IsValidURL(url)) {
                    isValidURL = true;
                    // A new task is built for each click because an AsyncTask cannot be executed
                    // twice. isValidURL is already true here, whether or not the existence check
                    // later succeeds.
                    ValidateUrl().execute(url);
                } else {
                    imgOkCancelIcon.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.cancel_icon));
                    resultMessage = getString(R.string.text_invalid_url);
                    isValidURL = false;
                }

                // In the valid branch this clears any earlier message until the background check
                // sets its own.
                txtUrlValidationResults.setText(resultMessage);
            }
        });

        chkSiteSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE hides the suggestion section without reserving space for it.
                laySiteSuggest.setVisibility(chkSiteSuggest.isChecked() ? View.VISIBLE : View.GONE);
            }
        });

        btnSaveSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The URL is rebuilt from the text field here; ValidateForm checks its format again,
                // since it may have been edited after validation.
                if (ValidateForm()) {
                    String URL = "http://".concat(txtUrl.getText().toString());

                    SiteDC site = new SiteDC();
                    // The current time in milliseconds serves as the site id, so ids grow with the
                    // time the site was created.
                    site.idSite = new Date().getTime();
                    site.longText = txtName.getText().toString();
                    site.URL = URL;
                    site.isUserSite = true;

                    // The site is stored locally before the server call, so it stays saved even if
                    // sending fails.
                    myApplication.favManager.AddSite(site);

                    Toast.makeText(getApplicationContext(), txtName.getText().toString().concat(AddCustomSite.this.getString(R.string.text_partial_site_added_successfully)), Toast.LENGTH_LONG).show();

                    // enviar la información del site personalizado al servidor

                    UserSiteDC userSite = new UserSiteDC();
                    if (chkSiteSuggest.isChecked()) {
                        // This throws if no spinner item was ever selected. It is guarded only by
                        // the checkbox being enabled solely when groups exist.
                        userSite.idGroup = AddCustomSite.this.selectedGroup.idGroup;
                    }
                    // The country id comes from a string resource; parseInt throws
                    // NumberFormatException if that text is not an integer.
                    userSite.idCountry = Integer.parseInt(getApplicationContext().getString(R.string.idCountry));
                    userSite.name = site.longText;
                    userSite.url = site.URL;
                    userSite.isSuggest = chkSiteSuggest.isChecked();
                    userSite.applicationId = getPackageName();
                    userSite.versionCode = 19;
                    userSite.versionName = "2.9";

                    // The send runs in the background after the activity closes, which is why its
                    // result toasts use the application context.
                    tskSendUserSite.execute(userSite);

                    finish();
                }
            }
        });
    }

    /**
     * Returns true only when the name is non-empty, the URL field is non-empty, the last format
     * check succeeded and the text is still well formed; the error label shows the first failing
     * rule.
     */
    private boolean ValidateForm(){
        boolean retValue = false;

        if (TextUtils.isEmpty(txtName.getText().toString())) {
            txtError.setText(R.string.text_user_site_validate_name);
        } else if (!TextUtils.isEmpty(txtUrl.getText().toString()) && isValidURL
                && WebUtils.IsValidURL("http://".concat(txtUrl.getText().toString()))) {
            txtError.setText("");
            retValue = true;
        } else {
            txtError.setText(R.string.text_user_site_validate_url);
        }

        return retValue;
    }

    /**
     * Builds a fresh existence-check task. doInBackground passes the first parameter to
     * WebUtils.IsExistingURL and treats any exception as "does not exist". onPostExecute then sets
     * the OK or cancel icon and message on the UI thread. The result does not change isValidURL,
     * so it never blocks saving.
     */
    private AsyncTask<String, Void, Boolean> ValidateUrl() {
        return new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                Boolean result = false;
                try {
                    result = WebUtils.IsExistingURL(params[0]);
                } catch (Exception ex) {
                    result = false;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                String resultMessage = "";
                if (aBoolean) {
                    imgOkCancelIcon.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ok_icon));
                    resultMessage = getString(R.string.text_user_site_url_ok);
                } else {
                    imgOkCancelIcon.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.cancel_icon));
                    resultMessage = getString(R.string.text_user_site_url_error);
                }

                txtUrlValidationResults.setText(resultMessage);
            }
        };
    }

    /**
     * Builds the task that posts the UserSiteDC through ServiceManager. An exception is logged and
     * turned into false, otherwise the result is true. Feedback is shown only for suggestions, so
     * a plain custom site is sent silently.
     */
    private AsyncTask<UserSiteDC, Void, Boolean> SendUserSite() {
        return new AsyncTask<UserSiteDC, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(UserSiteDC... params) {
                ServiceManager serviceManager = new ServiceManager(MyApplication.getAppContext());

                try {
                    serviceManager.addUserSite(params[0]);
                } catch (Exception ex) {
                    Log.e("POST AddUserSite", "error enviando información al server", ex);
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (chkSiteSuggest.isChecked()) {
                    if (aBoolean) {
                        Toast.makeText(MyApplication.getAppContext(), R.string.text_user_site_send_ok, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MyApplication.getAppContext(), R.string.text_user_site_send_error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    }

}
