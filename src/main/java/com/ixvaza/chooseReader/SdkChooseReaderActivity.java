/*
 * Concrete reader picker backed by the SessionManager singleton, which supplies the current user
 * and the stored reader name and saves a changed choice. A changed choice is also reported to the
 * server through an asynchronous Retrofit call, and the screen closes right after the action
 * button is tapped.
 */
package com.ixvaza.chooseReader;

import com.ixvaza.model.SessionManager;
import com.ixvaza.model.User;
import com.ixvaza.utils.httpClient.LegacyContextCallback;
import com.ixvaza.utils.httpClient.ServiceGenerator;
import com.ixvaza.utils.httpClient.interfaces.UsersInterface;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class SdkChooseReaderActivity extends BaseChooseReaderActivity {

    @Override
    protected User getCurrentUser() {
        return SessionManager.getInstance().getUser();
    }

    @Override
    protected void saveReader(String readerName) throws Exception {
        SessionManager.getInstance().saveAndSetBoughtReaderName(readerName,this);
    }

    @Override
    protected String getBoughtReaderName() {
        return SessionManager.getInstance().boughtReaderName(getApplicationContext());
    }

    @Override
    protected void sendSelectedReader(String readerName) {

        UsersInterface usersService = ServiceGenerator.createService(UsersInterface.class);
        // Sends the user's id and token with the name, so getCurrentUser must return a user here.
        Call<ResponseBody> call = usersService.selectReader(getCurrentUser().getId(), getCurrentUser().getToken(),
                readerName);


        // enqueue returns at once and the success handler ignores the response; since
        // onReaderSelected exits immediately, the activity may already be finishing when the
        // response arrives.
        call.enqueue(new LegacyContextCallback<ResponseBody>(this) {

            @Override
            public void handleSuccess(Response<ResponseBody> response) {

            }
        });

    }

    @Override
    protected void onReaderSelected() {
        exit();
    }
}
