/*
 * Uploads a stored client's signature bitmap to the buyers API and replaces the local client with
 * the one the server returns. onHandleIntent runs on the IntentService worker thread and reads a
 * client hash and an EditAction from the intent. For IMAGE_SAVE it calls uploadSignature with the
 * user, client manager and API that a subclass supplies through the three abstract hooks. The
 * bitmap goes to a temporary file that is sent as a multipart part and deleted in both the success
 * and the failure callback.
 */
package com.ixvaza.model;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.ixvaza.utils.ImageUtils;
import com.ixvaza.utils.httpClient.interfaces.BuyersInterface;
import com.google.gson.JsonObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads a client's signature image and stores the updated client returned by the server.
 */
public abstract class ClientImageService extends IntentService {



    /**
     * IntentService needs a no-argument constructor so the platform can create the service; the
     * string passed up names its worker thread.
     */
    public ClientImageService() {
        super("ClientService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String clienthash = intent.getStringExtra("com.ixvaza.clientHash");
        Constants.EditAction action = (Constants.EditAction) intent.getSerializableExtra("com.ixvaza.action");


        switch (action) {

            case IMAGE_SAVE: {


                uploadSignature(clienthash, getCurrentUser() , getClientManager());


                break;

            }

            default:
                break;

        }


    }


    /**
     * Returns without a request when the client has no signature. The client is looked up by hash
     * in the manager's shared map, so it must already be there. If saveBitmapToFile returns null,
     * the request still goes out with a null image part.
     */
    private void uploadSignature(String clienthash, User user , final ClientManager clientManager) {

        Client client = clientManager.getClients().get(clienthash);

        Log.e("ClientServiceClienthash", clienthash);

        if (client.getSignature()==null) {
            return;
        }

        final File photo = ImageUtils.saveBitmapToFile(getApplicationContext(), client.getSignature());

        MultipartBody.Part image = null;

        if (photo != null) {

            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), photo);
            image = MultipartBody.Part.createFormData("signature_image", photo.getName(), requestBody);

        }


        BuyersInterface buyersInterface = getBuyersApi();

        Call<JsonObject> call = buyersInterface.saveImageBuyer(user.getId(),user.getToken() , String.valueOf(client.getBuyerId()),clienthash,image);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (photo != null) {
                    photo.delete();
                }


                try {

                    // The reply is parsed into a new Client, stored under the key built from its
                    // buyerId, and the whole map is then persisted. A null body or a parse error
                    // throws here and is only printed.
                    JSONObject j = new JSONObject(response.body().toString());
                    Client savedClient = ClientJson.parseClient(j);

                    clientManager.getClients().put(savedClient.getBuyerKey(),savedClient);
                    clientManager.save(ClientImageService.this.getApplicationContext());

                } catch (Exception ex) {
                    ex.printStackTrace();
                }



            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (photo != null) {
                    photo.delete();
                }


            }
        });


    }

    protected abstract User getCurrentUser();

    protected abstract ClientManager getClientManager();

    protected abstract BuyersInterface getBuyersApi();
}
