/*
 * Holds one shared Jackson ObjectMapper, built once when the class loads. It leaves null fields
 * out of the JSON it writes and maps each DTO interface to its implementation class, so that JSON
 * can be read into those interfaces.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.lorvalin.shared.dto.autobean.MobileRequest;
import com.lorvalin.shared.dto.autobean.MobileRequestImpl;
import com.lorvalin.shared.dto.autobean.MobileResponse;
import com.lorvalin.shared.dto.autobean.MobileResponseImpl;
import com.lorvalin.shared.dto.autobean.Trip;
import com.lorvalin.shared.dto.autobean.TripDiff;
import com.lorvalin.shared.dto.autobean.TripDiffImpl;
import com.lorvalin.shared.dto.autobean.TripImpl;
import com.lorvalin.shared.dto.autobean.TripOp;
import com.lorvalin.shared.dto.autobean.TripOpImpl;

public final class JsonMapperHolder {
    private static JsonMapperHolder INSTANCE = new JsonMapperHolder();
    private ObjectMapper mapper = new ObjectMapper();
    private JsonMapperHolder() {
        // With NON_NULL, fields left unset are omitted, so a request without a trip id carries no
        // trip id key at all.
        mapper.setSerializationInclusion(Include.NON_NULL);
        // These mappings let Jackson create an interface type wherever it is declared, for example
        // a Trip field inside a response, by building the matching implementation class.
        SimpleModule module =
                new SimpleModule("TripAbstractTypeMapper");
        module.addAbstractTypeMapping(MobileRequest.class,
                MobileRequestImpl.class);
        module.addAbstractTypeMapping(MobileResponse.class, MobileResponseImpl.class);
        module.addAbstractTypeMapping(Trip.class, TripImpl.class);
        module.addAbstractTypeMapping(TripDiff.class, TripDiffImpl.class);
        module.addAbstractTypeMapping(TripOp.class, TripOpImpl.class);
        mapper.registerModule(module);
    }

    public static JsonMapperHolder getInstance() {
        return INSTANCE;
    }
  
    public final ObjectMapper getMapper() {
        return mapper;
    }
}
