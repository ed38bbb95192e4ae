/*
 * Fetches one compressed trip for a user from a remote servlet. fetchCompressedTrip builds a
 * request holding the user id, the trip id and the action, and postRequest writes it as JSON with
 * the shared mapper, posts it and reads the reply back into a response object. The hex text in a
 * successful reply is turned into bytes and returned as a stream. Both setters should be called
 * before fetching: an unset userId is sent as the string "null" by String.valueOf.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorvalin.shared.dto.autobean.MobileAction;
import com.lorvalin.shared.dto.autobean.MobileError;
import com.lorvalin.shared.dto.autobean.MobileRequest;
import com.lorvalin.shared.dto.autobean.MobileRequestImpl;
import com.lorvalin.shared.dto.autobean.MobileResponse;
import com.lorvalin.shared.dto.autobean.MobileResponseImpl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.bind.DatatypeConverter;

public final class CompressedTripFetcher {
    private Long userId;
    private String tripId;
    private static String SERVER_URL
            = "https://my.tracker.example/app/mobileServlet";
    /**
     * Returns the parsed reply, a response whose error code is SERVER_NOT_RESPONDING when
     * connecting, writing or reading fails, or null when the reply text cannot be read as a
     * response.
     */
    private MobileResponse postRequest(MobileRequest request) {
        ObjectMapper objectMapper = JsonMapperHolder.getInstance().getMapper();
        String requestJson = null;
        try {
            requestJson = objectMapper.writeValueAsString(request);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        String responseJson = null;
        try {
            URL url = new URL(SERVER_URL);
            URLConnection connection = url.openConnection();
            // Turning on output makes the connection send the JSON as the request body, which for
            // an HTTP URL makes the request a POST.
            connection.setDoOutput(true);
        
            OutputStream outputStream = connection.getOutputStream();
            OutputStreamWriter out = new OutputStreamWriter(outputStream);
            out.write(requestJson);
            // Closing the writer flushes the JSON and ends the body, which must happen before the
            // reply is read.
            out.close();
        
            StringBuilder sb = new StringBuilder();
            InputStream inputStream = connection.getInputStream();
 
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line = br.readLine();
            while (line != null) {
                // readLine drops line breaks, so a reply spread over several lines is joined
                // without them before parsing.
                sb.append(line);
                line = br.readLine();
            }
            br.close();
        
            responseJson = sb.toString();
        } catch (IOException e) {
            MobileResponseImpl notRespondingResponse = new MobileResponseImpl();
            notRespondingResponse.setError_code(MobileError.SERVER_NOT_RESPONDING.toString());
            return notRespondingResponse;
        }
        MobileResponse response = null;
        try {
            response = objectMapper.readValue(responseJson, MobileResponseImpl.class);
            return response;
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
      
        return null;
    }
    public final ByteArrayInputStream fetchCompressedTrip() throws StreamException {
        MobileRequest request = new MobileRequestImpl();
        request.setUser_id(String.valueOf(userId));
        request.setCompressed_trip_id(tripId);
        request.setAction(MobileAction.GET_COMPRESSED_TRIP.toString());
        MobileResponse response = postRequest(request);
        // Success means the reply parsed and carries no error code; any other case, including the
        // not-responding response, ends in StreamException.
        if (response != null && response.getError_code() == null) {
            String compressed_trip_data = response.getCompressed_trip_data();
            // Each pair of hex digits becomes one byte, so "1f8b" gives the two bytes 0x1f and
            // 0x8b; odd-length or non-hex text throws IllegalArgumentException.
            byte[] tripBytes = DatatypeConverter.parseHexBinary(compressed_trip_data);
            return new ByteArrayInputStream(tripBytes);
        }
        throw new StreamException();
    }
    public final void setUserId(Long userId) {
        this.userId = userId;
    }
    public final void setTripId(String tripId) {
        this.tripId = tripId;
    }
}
