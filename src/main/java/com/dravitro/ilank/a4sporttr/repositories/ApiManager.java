/*
 * Wraps the app's HTTP calls to its results, upload and push services in static methods that share
 * one Volley request queue, created when the class loads. Most methods build a query-string URL
 * and go through callToServer, which applies a 7-second timeout with no retries and folds Volley's
 * success and error listeners into one VolleyResponse callback. Each public method then parses the
 * body into model objects and reports through Function callbacks. The push-token, favorite and
 * participant lookups instead post an Android Message to a caller-supplied Handler, carrying a
 * HandlerResponse with a status code. Only getEnrollmentComletionRest returns its request to the
 * caller.
 */
package com.dravitro.ilank.a4sporttr.repositories;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.helpers.VolleyMultipartRequest;
import com.dravitro.ilank.a4sporttr.models.Aguda;
import com.dravitro.ilank.a4sporttr.models.BaseLine;
import com.dravitro.ilank.a4sporttr.models.Comment;
import com.dravitro.ilank.a4sporttr.models.GpsLocation;
import com.dravitro.ilank.a4sporttr.models.HandlerResponse;
import com.dravitro.ilank.a4sporttr.models.IddImageVersion;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInMain;
import com.dravitro.ilank.a4sporttr.models.NarrowParticipant;
import com.dravitro.ilank.a4sporttr.models.ParticipantWithCompLine;
import com.dravitro.ilank.a4sporttr.models.Square;
import com.dravitro.ilank.a4sporttr.models.User;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {
    /**
     * Per-request timeout in milliseconds that callToServer uses whenever the caller passes a null
     * timeout.
     */
    final static int MY_Default_TIMEOUT = 7000;
    /**
     * Single queue shared by every request sent from this class; the image and push methods add to
     * it directly and so skip callToServer's timeout and retry settings.
     */
    private static RequestQueue queue;


    static {
        // Built from the application context rather than an activity, so the queue can outlive any
        // screen that starts a request.
        queue = Volley.newRequestQueue(MyApplication.factory().getAppContext());
    }


    /**
     * Passed through to ParseJson.parse to choose how a response body becomes BaseLine objects;
     * within this class only main is used, by getMAin.
     */
    public enum RequestType {
        main,
        enrollment,
        enrollmentBig,
        combine,
        chipAllTimes,
        sectionsAndRolls,
        comments,
        winner,
        estimation,
        selfieImg,
        noResponse,
        enrollmentAndComp
    }

    /**
     * Handler-based variant: on a network error it sends a null payload, otherwise the parsed
     * array, both through Utils.sendMessage with the caller's arg so the handler can tell replies
     * apart.
     */
    public static void performRequest(String url, final LineInMain parentLine, final Handler handler, final int arg, final RequestType responseType) {
        callToServer(url, Request.Method.GET, null, null, null, response -> {
            if (response.error != null) {
                Utils.sendMessage(null, handler, arg);
            } else {
                BaseLine[] arr = ParseJson.parse(response.response,  responseType, parentLine);
                Utils.sendMessage(arr, handler, arg);
            }
            return null;
        });
    }

    /**
     * Callback variant of performRequest; the response function receives null on a network error
     * and the parsed array otherwise, so callers cannot tell a failure from a null parse result.
     */
    public static void performRequest(String url, final LineInMain parentLine, int method, final RequestType responseType, Function<BaseLine[], Void> response) {
        callToServer(url, method, null, null, null, httpResponse -> {
            if (httpResponse.error != null) {
                response.apply(null);
            } else {
                BaseLine[] arr = ParseJson.parse(httpResponse.response,  responseType, parentLine);
                response.apply(arr);
            }
            return null;
        });
    }

    /**
     * Common path for most calls here: wraps the callback in a StringRequest, sets its timeout,
     * queues it, and returns it so a caller can cancel it before a reply arrives.
     */
    private static StringRequest callToServer(
            String url,
            int method,
            Map<String, String> params,
            Map<String, String> headers,
            Integer time_out,
            Function<VolleyResponse, Void> response
    ) {
        int timeOut;
        if (time_out == null){
            timeOut = MY_Default_TIMEOUT;
        } else {
            timeOut = time_out;
        }

        // Exactly one of the two VolleyResponse fields is set, so callers only need to test error
        // for null to know which case they got.
        StringRequest stringRequest = new StringRequest(method, url, result -> {
            response.apply(new VolleyResponse(result, null));
        }, error -> response.apply(new VolleyResponse(null, error))) {
            // A null params map falls back to Volley's default of no body parameters; Volley only
            // builds a form body from these for body-carrying methods, and every caller here that
            // passes params uses POST.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params == null ? super.getParams() : params;
            }

            // A null headers map, as getAuthHeaders returns without a token, falls back to
            // Volley's default headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers == null ? super.getHeaders() : headers;
            }
        };

        // Zero retries with a multiplier of 1 means a single attempt: a request that passes the
        // timeout reports an error instead of being sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 1f));
        queue.add(stringRequest);

        return stringRequest;
    }


    /**
     * A null id leaves out the squareId filter, so the server is asked for all squares; a network
     * error or a body that is not a JSON array both give the callback null.
     */
    public static void getSquares(Integer id, Function<Square[], Void> response) {
        String url = "https://www.race-results.example/apis/getSquares/?restPassword=" + MyApplication.restPassword+"&organizer=0";
            if (id != null) {
                url += "&squareId=" + id;
            }

            callToServer(url, Request.Method.GET, null, null, null, result -> {
                if (result.error != null) {
                    response.apply(null);
                    return null;
                }
                try {
                    response.apply(Square.initFromJsArray(new JSONArray(result.response)));
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.apply(null);
                }
                return null;
            });
    }

    /**
     * Message.obtain takes a message from the system pool; the reply goes in obj and the request
     * kind in arg1, so the receiving handler switches on arg1 and casts obj.
     */
    private static void sendResponseMessageToHandler(HandlerResponse reply, Handler handler, int what){
        Message msg = Message.obtain();
        msg.obj = reply;
        msg.arg1 = what;
        handler.sendMessage(msg);
    }


    /**
     * Builds the paged main-list query: a value of "0" for type or year means no filter, and
     * "triathlon" is sent as "tri". For example, page 2, type "triathlon" and year "0" adds page=2
     * and type=tri but no year parameter.
     */
    public static void getMAin(String search, int page, String selectType, String selectedYear, Function<BaseLine[], Void> response) {
        String url = "https://www.race-results.example/apis/getMainsRest/?restPassword=" + MyApplication.restPassword + "&page=" + page;
            url += "&organizer=other";
            if (search != null)
                url += "&search=" + Uri.encode(search);
            if (selectType != null && !selectType.equals("0")) {
                if (selectType.equals("triathlon"))
                    selectType = "tri";
                url += "&type=" + selectType;
            }

            if (selectedYear != null && !selectedYear.equals("0")) {
                url += "&year=" + selectedYear;
            }

        performRequest(url, null, Request.Method.GET, RequestType.main, response);
    }


    /**
     * Sends the score string as a POST form field; the callback receives the raw response body, or
     * null on any network error.
     */
    public static void uploadVirtualResult(int comp, int number, String jsonObject, Function<String, Void> response) {
        String url = "https://www.race-results.example/apis/uploadVirtualResult/?restPassword=" + MyApplication.restPassword;
        Map<String, String> params = new HashMap<String, String>();
        params.put("comp", "" + comp);
        params.put("number", "" + number);
        params.put("score", jsonObject);

        callToServer(url, Request.Method.POST, params, null, null, result -> {
            if (result.error != null) {
                response.apply(null);
            } else {
                response.apply(result.response);
            }

            return null;
        });


    }


    /**
     * Serializes the location array to JSON with Gson and posts it as a single form field; both
     * callbacks ignore their input, so neither success nor failure is reported back.
     */
    public static void sendLocations(GpsLocation[] gpsLocations, int competId, int mispar) {
        String url = "https://www.race-results.example/apis/sendLocations/?restPassword=" + MyApplication.restPassword;
        url += "&comp=" + competId;
        url += "&number=" + mispar;
        String json = new Gson().toJson(gpsLocations);
        Map<String, String> params = new HashMap<>();
        params.put("gpsLocations", json);
        performCustomRequest(
                url,
                Request.Method.POST,
                params,
                null, // headers
                null, // timeout
                (e) -> null,
                (e) -> null
        );
    }


    /**
     * Fetches the logged-in user's participants using the stored token. Network errors go to the
     * error callback, but any exception while parsing, sorting or filtering makes the response
     * callback receive null instead.
     */
    public static void getMySportahimRest(Function<NarrowParticipant[], Void> response, Function<Exception, Void> error) {

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + User.factory().getToken());
        headers.put("Accept", "application/json");

        callToServer("https://www.race-results.example/apis/getMySportahimRest/?restPassword=YOUR_REST_PASSWORD",
                Request.Method.GET,
                null,
                headers,
                null,
                result -> {
                    if (result.error != null) {
                        error.apply(result.error);
                    } else {
                        try {
                            NarrowParticipant[] participants = NarrowParticipant.initFromJsArray(new JSONArray(result.response));
                            // Arrays.sort on objects is stable, so this alphabetical pass fixes
                            // the order that the second sort then keeps within each group.
                            Arrays.sort(participants, (p1, p2) -> p1.Pname.compareTo(p2.Pname));
                            // Moves entries whose Pname fails Utils.isAlphaNumeric(name, false)
                            // ahead of those that pass, returning 0 within a group. Given sorted
                            // names A1, A2 (passing) and B1 (failing), the result is B1, A1, A2.
                            Arrays.sort(participants, (p1, p2) -> {
                                if (!Utils.isAlphaNumeric(p1.Pname, false) && Utils.isAlphaNumeric(p2.Pname, false)) {
                                    return -1;
                                }
                                if (Utils.isAlphaNumeric(p1.Pname, false) && !Utils.isAlphaNumeric(p2.Pname, false)) {
                                    return 1;
                                }
                                return 0;
                            });

                            // Entries whose fullName contains the given word are dropped after
                            // sorting, so the remaining order is unchanged.
                            response.apply(
                                    Arrays.stream(participants)
                                            .filter( p -> !p.fullName().contains("קבוצה")) // Filter out team participants
                                        .toArray(NarrowParticipant[]::new)
                            );

                        } catch(Exception e) {
                            response.apply(null);
                        }
                    }
                    return null;
                }
        );
    }

    /**
     * Returns null instead of an empty map when no token is stored, which callToServer treats as
     * "use default headers".
     */
    private static Map<String, String> getAuthHeaders() {
        if (User.factory().getToken() == null)
            return null;

        Map<String, String> authAndContentTypeHeaders = new HashMap<>();
        authAndContentTypeHeaders.put("Authorization", "Token " + User.factory().getToken());
        authAndContentTypeHeaders.put("Accept", "application/json");
        return authAndContentTypeHeaders;
    }

    /**
     * With both competId and mispar given, the version is requested for that participant and the
     * token headers are dropped. Otherwise the request carries the user's token. Network and JSON
     * failures both reach the error callback.
     */
    public static void getIddImageVersionRest(
            Integer competId,
            Integer mispar,
            Function<IddImageVersion, Void> response,
            Function<Exception, Void> error) {

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + User.factory().getToken());
        headers.put("Accept", "application/json");

        String url = "https://www.race-results.example/sysemRegistration/getIddImageVersionRest/?restPassword=" + MyApplication.restPassword;
        if (competId != null && mispar != null) {
            url +=  "&comp=" + competId
                + "&number=" + mispar;
            headers = null;
        }

        callToServer(url, Request.Method.GET, null, headers, null, result -> {
            if (result.error != null) {
                error.apply(result.error);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result.response);
                    response.apply(new IddImageVersion(jsonObject));

                } catch (Exception e) {
                    error.apply(e);
                }
            }
            return null;
        });

    }

    /**
     * Treats name as the image URL. Zero maximum width and height make Volley decode the bitmap at
     * full size, and any failure gives the callback null.
     */
    public static void downloadImage(String name, Function<Bitmap, Void> response) {

        ImageRequest request = new ImageRequest(name,
                bitmap -> {
                    response.apply(bitmap);
                },
                0,
                0,
                null,
                null,
                error -> {
                    response.apply(null);
                });

        queue.add(request);
    }

    /**
     * Posts the bitmap as a multipart part named image and reads the stored file name from the
     * imageName field of the JSON reply; a non-JSON reply, a missing field or a network error all
     * give the callback null.
     */
    public static void uploadImage(String url, Bitmap bitmap, Function<String, Void> imageName) {
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(
                Request.Method.POST,
                url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response.data));
                        imageName.apply(jsonObject.getString("imageName"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        imageName.apply(null);
                    }
                }, error -> {
            imageName.apply(null);

        }) {
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> map = new HashMap<>();
                map.put("image", new DataPart("file.jpeg", Utils.getFileDataFromDrawable(bitmap)));
                return map;
            }
        };

        queue.add(multipartRequest);
    }

    /**
     * Both query values are URL-encoded. The callback gets the raw reply bytes as a string in the
     * platform default charset, or null on a network error.
     */
    public static void uploadImageRest(String imageName, String dir, Bitmap bitmap, Function<String, Void> response) {
        String url = "http://www.race-uploads.example/uploadImageRest.php?imageName=" + Uri.encode(imageName) + "&dir=" + Uri.encode(dir);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(
                Request.Method.POST,
                url,
                result -> {
                    response.apply(new String(result.data));
                }, error -> {
            response.apply(null);
        }) {
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> map = new HashMap<>();
                map.put("file", new DataPart("file.jpeg", Utils.getFileDataFromDrawable(bitmap)));
                return map;
            }
        };

        queue.add(multipartRequest);
    }


    /**
     * Without a stored token it returns at once and never calls the callback. On a network error
     * the callback receives null, since result.response is unset then.
     */
    public static void updateIddImageVersion(Function<String, Void> response) {
        if (User.factory().getToken() == null)
            return;

        callToServer(
            "https://www.race-results.example/sysemRegistration/updateIddVersionRest/?restPassword=" + MyApplication.restPassword,
            Request.Method.PUT,
            null,
            getAuthHeaders(),
            null,
            result -> {
                response.apply(result.response);
                return null;
            }
        );
    }


    /**
     * The token is appended without encoding. A reply of "keyAlreadyExist" is reported with that
     * status code, any other reply is passed on with code 0, and a network error gives the unknown
     * code, all under the tokenRegisteredOnServer message kind.
     */
    static void regiserToken(Handler handler, String token) {
        String url = "https://www.race-push.example/push/pushRegister.php?token=" + token;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                if (response.equals("keyAlreadyExist"))
                    sendResponseMessageToHandler(new HandlerResponse(null, PushNotificationManager.keyAlreadyExist), handler, PushNotificationManager.tokenRegisteredOnServer);
                else
                    sendResponseMessageToHandler(new HandlerResponse(response, 0), handler, PushNotificationManager.tokenRegisteredOnServer);
                }, error -> sendResponseMessageToHandler(new HandlerResponse(null, PushNotificationManager.unknown), handler, PushNotificationManager.tokenRegisteredOnServer));
        queue.add(stringRequest);
    }


    /**
     * Only a literal "error" reply counts as failure; any other body is forwarded with code 0
     * under tokenUpdatedOnServer.
     */
    static void updateToken(Handler handler, String oldToken, String newToken) {
        String url = "https://www.race-push.example/push/pushTokenUpdated.php?oldToken=" + oldToken + "&newToken=" + newToken;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                if (response.equals("error"))
                    sendResponseMessageToHandler(new HandlerResponse(null, PushNotificationManager.unknown), handler, PushNotificationManager.tokenUpdatedOnServer);
                else
                    sendResponseMessageToHandler(new HandlerResponse(response, 0), handler, PushNotificationManager.tokenUpdatedOnServer);
                }, error -> sendResponseMessageToHandler(new HandlerResponse(null, PushNotificationManager.unknown), handler, PushNotificationManager.tokenUpdatedOnServer));
        queue.add(stringRequest);

    }

    /**
     * Reads the push token from shared preferences at call time, so a token registered later is
     * picked up by later calls.
     */
    static void addFavorite(Handler handler, int competId, int mispar) {
        String url = "https://www.race-push.example/push/pushAddFavorite.php?token=" + SharedPreferencesManager.readTokenFromStore()
                + "&comp=" + competId + "&number=" + mispar;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equals("error"))
                            sendResponseMessageToHandler(new HandlerResponse(null, PushNotificationManager.unknown), handler, PushNotificationManager.favoriteAddedOnServer);
                        else
                            sendResponseMessageToHandler(new HandlerResponse(response, 0), handler, PushNotificationManager.favoriteAddedOnServer);
                    }
                }, error -> sendResponseMessageToHandler(new HandlerResponse(null, PushNotificationManager.unknown), handler, PushNotificationManager.favoriteAddedOnServer));
        queue.add(stringRequest);
    }

    /**
     * Same reply rules as addFavorite, reported under getFavoriteDeletedOnServer.
     */
    static void deleteFavorite(Handler handler, int competId, int mispar) {
        String url = "https://www.race-push.example/push/pushDeleteFavorite.php?token=" + SharedPreferencesManager.readTokenFromStore()
                + "&comp=" + competId + "&number=" + mispar;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equals("error"))
                            sendResponseMessageToHandler(new HandlerResponse(null, PushNotificationManager.unknown), handler, PushNotificationManager.getFavoriteDeletedOnServer);
                        else
                            sendResponseMessageToHandler(new HandlerResponse(response, 0), handler, PushNotificationManager.getFavoriteDeletedOnServer);
                    }
                }, error -> sendResponseMessageToHandler(new HandlerResponse(null, PushNotificationManager.unknown), handler, PushNotificationManager.getFavoriteDeletedOnServer));
        queue.add(stringRequest);
    }


    /**
     * On success the handler gets a HandlerResponse wrapping the parsed participant with code 0,
     * but on a network error msg.obj is null itself, so the handler must check obj before reading
     * a code.
     */
    public static void getParticipantWithCompLine(int competId, int number, Handler handler, int arg) {
        String url = "https://www.race-results.example/apis/getParticipantAndCompRest/?restPassword="
                + MyApplication.restPassword +
                "&comp=" + competId +
                "&number=" + number;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    ParticipantWithCompLine participantWithCompLine = ParseJson.getParticipantWithCompLine(response);
                    sendResponseMessageToHandler(new HandlerResponse(participantWithCompLine, 0), handler, arg);
                }, error -> sendResponseMessageToHandler(null, handler, arg));
        queue.add(stringRequest);
    }

    /**
     * Sends the comment as GET query parameters, encoding only the title, name and content fields.
     * When the body parses as an integer, it becomes the new id on the same Comment object,
     * written later on the callback path.
     */
    public static void addComment(Comment comment) {
        String param = "comp=" + comment.comp + "&number=" +
                comment.number + "&title=" +
                Uri.encode(comment.title) + "&name=" + Uri.encode(comment.name) +
                "&content=" + Uri.encode(comment.content) +
                "&parentid=" + comment.parentid + "&password=YOUR_COMMENT_PASSWORD";

        String link = "https://www.race-results.example/apis/addComment?" + param;

        callToServer(link, Request.Method.GET, null, null, null, result -> {
            if (result.error != null)
                return null;
            try {
                // A non-numeric reply throws here and is swallowed, leaving comment.id as it was;
                // there is no callback, so callers only see the id change.
                comment.id = Integer.parseInt(result.response);
            }
            catch (Exception e) {

            }

            return null;
        });
    }

    /**
     * General entry point for callers outside this class: the success callback gets the raw body
     * and the error callback gets Volley's error, with the given params, headers and timeout
     * passed straight to callToServer.
     */
    public static void performCustomRequest(
            String url,
            int method,
            Map<String, String> params,
            Map<String, String> headers,
            Integer timeout,
            Function<String, Void> response,
            Function<Exception, Void> error)
    {

        callToServer(url, method, params, headers, timeout, httpResponse -> {
            if (httpResponse.error != null) {
                error.apply(httpResponse.error);
            } else {
                response.apply(httpResponse.response);
            }
            return null;
        });
    }

    //not post --------
    public static StringRequest getEnrollmentComletionRest(LineInMain line, String search, Function<LineInEnrollment[], Void> response) {
        String url = "https://www.race-results.example/apis/getEnrollmentComletionRest/?search=" +
                Uri.encode(search) + "&restPassword=" + MyApplication.restPassword;
        url += "&organizer=other";

        if (line != null)
            url += "&comp=" + line.comp;

        return callToServer(url, Request.Method.GET, null, null, null, result -> {
            if (result.error != null) {
                response.apply(null);
            } else {
                try {
                    response.apply(
                            LineInEnrollment.initFromJsArray(new JSONArray(result.response), line));
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.apply(null);
                }
            }
            return null;
        });
    }

    /* --- login --- */
    public static void obtainToken(
            String username,
            String password,
            Function<String, Void> response,
            Function<Exception, Void> error
    ) {
        // Credentials go as POST form fields. The token is read from the token field of the JSON
        // reply, and a reply without that field raises JSONException, which goes to the error
        // callback.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);

        callToServer(
            "https://www.race-results.example/api-token-auth/",
            Request.Method.POST,
            params,
            null,
            null,
            result -> {
                if (result.error != null) {
                    error.apply(result.error);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result.response);
                        response.apply(jsonObject.getString("token"));
                    } catch (Exception e) {
                        error.apply(e);
                    }
                }
                return null;
            }
        );
    }


    /**
     * Posts the caller's map as form fields with the token headers; the callback gets the raw
     * reply, or the error callback gets the network error.
     */
    public static void updateUserDetails(
            Map<String, String> prms,
            Function<String, Void> response,
            Function<Exception, Void> error)
    {
        String url = "https://www.race-results.example/sysemRegistration/updateUserDetailsRest/?restPassword=" + MyApplication.restPassword;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + User.factory().getToken());
        headers.put("Accept", "application/json");

        callToServer(url, Request.Method.POST, prms, headers, null, result -> {
            if (result.error != null) {
                error.apply(result.error);
            } else {
                response.apply(result.response);
            }
            return null;
        });
    }

    /**
     * On success the reply is stored into the User singleton through setData, and the callback is
     * called with null purely as a completion signal; callers read the data from User afterwards.
     */
    public static void getUserData(Function<Void, Void> response, Function<Exception, Void> error) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + User.factory().getToken());
        headers.put("Accept", "application/json");

        callToServer(
            "https://www.race-results.example/sysemRegistration/getUserData/",
            Request.Method.GET,
            null,
            headers,
            null,
            result -> {
                if (result.error != null) {
                    error.apply(result.error);
                    return null;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result.response);
                    User.factory().setData(jsonObject);
                    response.apply(null);
                } catch (JSONException e) {
                    error.apply(e);
                }

                return null;
            }
        );
    }


    /**
     * Same shape as updateUserDetails: the details map is posted as form fields with the token
     * headers and the raw reply is returned.
     */
    public static void addSecondName(
            Map<String, String> details,
            Function<String, Void> response,
            Function<Exception, Void> error)
    {
        String url = "https://www.race-results.example/sysemRegistration/addSecondNameRest/?restPassword=" + MyApplication.restPassword;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + User.factory().getToken());
        headers.put("Accept", "application/json");

        callToServer(url, Request.Method.POST, details, headers, null, result -> {
            if (result.error != null) {
                error.apply(result.error);
            } else {
                response.apply(result.response);
            }
            return null;
        });
    }


    /**
     * Idd is appended without URL encoding. The body must be a single JSON object, and both
     * network and parse failures go to errorInvoker.
     */
    public static void getEnrollmentByIdAndCompRest(
            int comp,
            String Idd,
            Function<LineInEnrollment, Void> response,
            Function<Exception, Void> errorInvoker
    ){
        String url = "https://www.race-results.example/apis/getEnrollmentByIdAndCompRest/?comp=" + comp
                    + "&idd=" + Idd
                    + "&restPassword=" + MyApplication.restPassword;
        callToServer(url, Request.Method.GET, null, null, null, result -> {
            if (result.error != null) {
                errorInvoker.apply(result.error);
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(result.response);
                response.apply(new LineInEnrollment(jsonObject));
            } catch (Exception e) {
                errorInvoker.apply(e);
            }

            return null;
        });
    }


    /**
     * Looks up one participant by competition and number with the same single-object parsing and
     * error routing as getEnrollmentByIdAndCompRest.
     */
    public static void getParticipant(
            int comp,
            int number,
            Function<LineInEnrollment, Void> response,
            Function<Exception, Void> error
    ){
        String url = "https://www.race-results.example/apis/getParticipant?restPassword=" + MyApplication.restPassword +
            "&comp=" + comp +
            "&number=" + number;

        callToServer(url, Request.Method.GET, null, null, null, result -> {
            if (result.error != null) {
                error.apply(result.error);
                return null;
            }

            try {
                JSONObject jsonObject = new JSONObject(result.response);
                response.apply(new LineInEnrollment(jsonObject));
            } catch (Exception e) {
                error.apply(e);
            }

            return null;
        });
    }


    /**
     * Expects a JSON array; a network error or a parse failure in Aguda.initFromJsArray both reach
     * the error callback.
     */
    public static void getAgudaTri(Function<Aguda[], Void> response, Function<Exception, Void> error) {
        String fullUrl = "https://www.race-results.example/apis/getAgudaTriRest/?restPassword=" + MyApplication.restPassword;

        callToServer(fullUrl, Request.Method.GET, null, null, null, result -> {
            if (result.error != null) {
                error.apply(result.error);
                return null;
            }

            try {
                response.apply(Aguda.initFromJsArray(new JSONArray(result.response)));
            } catch (Exception e) {
                error.apply(e);
            }

            return null;
        });

    }


    /**
     * Posts the result as form fields and reports true only when the body is exactly "ok". A
     * network error leaves response null and so reports false as well, making failure and
     * rejection indistinguishable.
     */
    public static void insertResultRest(int competId, int mispar, String totalTime, Function<Boolean, Void> response) {
        String url = "https://www.race-results.example/results/insertResultRest/?restPassword=" + MyApplication.restPassword;
        Map<String, String> params = new HashMap<>();
        params.put("comp", String.valueOf(competId));
        params.put("number", String.valueOf(mispar));
        params.put("score", totalTime);

        callToServer(url, Request.Method.POST, params, null, null, result -> {
            if (result.response == null || !result.response.equals("ok")) {
                response.apply(false);
            } else {
                response.apply(true);
            }

            return null;
        });
    }
}
