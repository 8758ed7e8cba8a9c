/*
 * Declares the mobile API's HTTP routes as a Retrofit interface, and RestClient turns it into a
 * working client at run time. Each call blocks until it finishes and then returns the body parsed
 * by the adapter's Gson converter, or a raw Response where the caller reads the bytes itself.
 * Failed calls reach the adapter's ApiErrorHandler and come back as ApiException. Every route
 * builds on BASE_PATH, which is resolved against the endpoint URL that RestClient sets.
 */
package pl.telraria.network;

import java.util.List;

import pl.telraria.model.ApiVersion;
import pl.telraria.model.AppVersionResponse;
import pl.telraria.model.DeviceCheckResponse;
import pl.telraria.model.ImagesSyncDTO;
import pl.telraria.model.PacketDTO;
import pl.telraria.model.PacketResponse;
import pl.telraria.model.PacketVersionDTO;
import pl.telraria.model.ProfileDTO;
import pl.telraria.model.RegisterRequest;
import pl.telraria.model.RegisterResponse;
import pl.telraria.model.SearchImageResult;
import pl.telraria.model.SubscriptionCheckResponse;
import pl.telraria.model.SyncDTO;
import pl.telraria.model.VoiceDTO;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Streaming;
import retrofit.mime.TypedFile;

public interface ApiConnector {

    /**
     * Every route below starts with this prefix, so changing it moves all of them together.
     */
    final static String BASE_PATH = "/mapi";
    final static String PACKET = BASE_PATH + "/packet";
    final static String VOICES = BASE_PATH + "/voices";
    final static String CLIENT = BASE_PATH + "/client";
    final static String PROFILE = BASE_PATH + "/profile";
    final static String IMAGE_SEARCH = BASE_PATH + "/images/search";
    final static String IMAGE_SEARCH2 = BASE_PATH + "/images/search2";

    /**
     * The request body is serialized to JSON by the same Gson converter that parses the reply.
     */
    @POST(CLIENT + "/device/register")
    public RegisterResponse registerDevice(@Body RegisterRequest body);

    @GET(CLIENT + "/device/unregister/{token}")
    public Response unregisterDevice(@Path("token") String token);

    @GET(CLIENT + "/device/check/{token}")
    public DeviceCheckResponse checkDevice(@Path("token") String token);

    @GET(CLIENT + "/license/{license}")
    public SubscriptionCheckResponse checkSubscriptionDate(@Path("license") String license);

    @GET(BASE_PATH + "/appversion")
    public AppVersionResponse getLastAppVersion();

    @GET(BASE_PATH + "/version")
    public ApiVersion getApiVersion();

    /**
     * The same DTO type is sent and returned, so the server answers with the synced state in that
     * shape.
     */
    @POST(PROFILE + "/sync/files/{profileId}")
    public SyncDTO syncFiles(@Body SyncDTO syncDTO, @Path("profileId") String profileId);

    @POST(PROFILE + "/sync/images/{profileId}")
    public ImagesSyncDTO syncImages(@Body ImagesSyncDTO syncDTO, @Path("profileId") String profileId);

    @Streaming
    @GET(PROFILE + "/image/{profileId}/{imageName}")
    public Response getUserImage(@Path("imageName") String imageId, @Path("profileId") String profileId);

    @GET(PROFILE + "/restore_boards/{profileId}")
    public Response restoreBoards(@Path("profileId") String profileId);

    /**
     * The file goes as the multipart part named "file", while name and profileId go in the query
     * string and not as parts.
     */
    @Multipart
    @POST(PROFILE + "/image")
    public Response uploadUserImage(@Part("file") TypedFile file, @Query("name") String name,
                                    @Query("profileId") String profileId);


    @GET(PROFILE + "/list")
    public List<ProfileDTO> getProfiles();

    @GET(PROFILE + "/list_connected")
    public List<ProfileDTO> getConnectedProfiles();

    /**
     * In Retrofit a null start leaves the start parameter out of the query string.
     */
    @GET(IMAGE_SEARCH2)
    public SearchImageResult findImages2(@Query("q") String query, @Query("start") Integer start);

    @GET(IMAGE_SEARCH)
    public SearchImageResult findImages(@Query("q") String query, @Query("start") Integer start);

    @Streaming
    @GET(PACKET + "/image/{hash}")
    public Response getPacketImage(@Path("hash") String hash);

    @GET(PACKET + "/list")
    public List<PacketResponse> getPackets();

    /**
     * This parses the packet JSON into PacketDTO, while getPacketBodyAsString below hits the same
     * route and returns the raw stream.
     */
    @GET(PACKET + "/{name}")
    public PacketDTO getPacketBody(@Path("name") String name);

    @GET(PACKET + "/{name}/version")
    public PacketVersionDTO getPacketVersion(@Path("name") String name);

    @GET(VOICES)
    public List<VoiceDTO> getVoices();

    @Streaming
    @GET(VOICES + "/{voice}/{file}")
    public Response getVoiceFile(@Path("voice") String voice, @Path("file") String file);

    /**
     * Same route as getPacketBody, but streamed and unparsed, so the caller gets the packet text
     * as the server sent it.
     */
    @GET(PACKET + "/{name}")
    @Streaming
    Response getPacketBodyAsString(@Path("name") String name);
}
