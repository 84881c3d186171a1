/*
 * Holds four of the server's answers for the active session, each in its own slot that stays null
 * until its setter runs and that each setter replaces whole.
 */
package mobi.evraren.garsavex.data.api.request;

import mobi.evraren.garsavex.data.api.request.response.BrowserIdResponse;
import mobi.evraren.garsavex.data.api.request.response.CountriesResponse;
import mobi.evraren.garsavex.data.api.request.response.DocumentResponse;
import mobi.evraren.garsavex.data.api.request.response.StartSessionResponse;

/**
 * The server's answers kept for the active session.
 */
public class SessionNetworkData {

    /**
     * VideoCameraFragment reads the verification from this slot without a null check, so the
     * session start must be stored before the video camera view is created.
     */
    private StartSessionResponse startSessionResponse;
    private CountriesResponse countriesResponse;
    private BrowserIdResponse browserIdResponse;
    private DocumentResponse documentResponse;

    public StartSessionResponse getStartSessionResponse() {
        return startSessionResponse;
    }

    /**
     * Keeps the reference it is given, so later changes to that response object show through the
     * getter.
     */
    public void setStartSessionResponse(StartSessionResponse startSessionResponse) {
        this.startSessionResponse = startSessionResponse;
    }

    public CountriesResponse getCountriesResponse() {
        return countriesResponse;
    }

    public void setCountriesResponse(CountriesResponse countriesResponse) {
        this.countriesResponse = countriesResponse;
    }

    public BrowserIdResponse getBrowserIdResponse() {
        return browserIdResponse;
    }

    public void setBrowserIdResponse(BrowserIdResponse browserIdResponse) {
        this.browserIdResponse = browserIdResponse;
    }

    public DocumentResponse getDocumentResponse() {
        return documentResponse;
    }

    public void setDocumentResponse(DocumentResponse documentResponse) {
        this.documentResponse = documentResponse;
    }
}
