package mobi.evraren.garsavex.data.api.request.payload;

import com.google.gson.annotations.SerializedName;

import mobi.evraren.garsavex.analytics.Event;

/**
 * Body of an analytics event sent to the server.
 */
public class EventRequestPayload {

    @SerializedName("event")
    private Event event;

    public EventRequestPayload(Event event) {
        this.event = event;
    }
}
