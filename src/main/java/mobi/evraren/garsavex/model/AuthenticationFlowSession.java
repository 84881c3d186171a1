/*
 * Wraps one AuthenticationFlow for a capture session: it logs analytics when a step is approved,
 * names and attaches photo files for the active step, and inserts a portrait-with-document step on
 * demand. Calls about the active step delegate to the flow's current step, so they act on whatever
 * step nextStep last moved to. The name prefix and document type are fixed at construction.
 */
package mobi.evraren.garsavex.model;

import java.io.File;
import java.util.List;

import mobi.evraren.garsavex.analytics.Analytics;
import mobi.evraren.garsavex.analytics.EventFactory;
import mobi.evraren.garsavex.data.AuthenticationFlow;
import mobi.evraren.garsavex.data.AuthenticationFlowStep;
import mobi.evraren.garsavex.data.GarsavexConstants;
import mobi.evraren.garsavex.util.Log;

public class AuthenticationFlowSession {

    private Log log = Log.getInstance(this);

    private String namePrefix;
    private String documentType;
    private AuthenticationFlow flow;

    public AuthenticationFlowSession(String namePrefix, AuthenticationFlow flow, String documentType) {
        this.namePrefix = namePrefix;
        this.flow = flow;
        this.documentType = documentType;
    }

    /**
     * Logs the approval event for the step being left, then advances. Portrait-with-document and
     * portrait-with-passport share one event, as do passport and document front side; steps not
     * listed log nothing.
     */
    public void nextStep() {
        if (flow.getActiveStep() != null) {
            switch (flow.getActiveStep()) {
                case TAKE_PORTRAIT:
                    Analytics.logEvent(EventFactory.faceApproved());
                    break;
                case TAKE_PORTRAIT_WITH_DOCUMENT:
                case TAKE_PORTRAIT_WITH_PASSPORT:
                    Analytics.logEvent(EventFactory.faceDocApproved());
                    break;
                case TAKE_PHOTO_OF_PASSPORT:
                case TAKE_PHOTO_OF_DOCUMENT_FRONT_SIDE:
                    Analytics.logEvent(EventFactory.docFrontApproved());
                    break;
                case TAKE_PHOTO_OF_DOCUMENT_BACK_SIDE:
                    Analytics.logEvent(EventFactory.docBackApproved());
                    break;
            }
        }
        flow.nextStep();
    }

    public boolean isFinished() {
        return flow.isFinished();
    }

    public AuthenticationFlowStep getActiveStep() {
        return flow.getActiveStep();
    }

    public List<AuthenticationFlowStep> getSteps() {
        return flow.getSteps();
    }

    /**
     * Builds the name as prefix, underscore, then the step's first photo context; for example a
     * prefix of s1 and a context of face give s1_face. Needs an active step.
     */
    public String generateNameForActiveStepFirstPhoto() {
        return namePrefix + "_" + flow.getActiveStep().getFirstPhotoContext();
    }

    public String generateNameForActiveStepSecondPhoto() {
        return namePrefix + "_" + flow.getActiveStep().getSecondPhotoContext();
    }

    public void setActiveStepFirstPhoto(File file) {
        flow.getActiveStep().setFirstPhotoFile(file);
    }

    public void setActiveStepSecondPhoto(File file) {
        flow.getActiveStep().setSecondPhotoFile(file);
    }

    /**
     * Does nothing if either portrait-with-document variant is already in the flow, so repeated
     * calls add at most one step. The passport variant is chosen only when documentType exactly
     * equals GarsavexConstants.PASSPORT; any other type gets the document variant.
     */
    public void addPortraitWithDocStep() {
        List<AuthenticationFlowStep> steps = flow.getSteps();
        boolean alreadyContainsPortraitWithDocStep = steps.contains(AuthenticationFlowStep.TAKE_PORTRAIT_WITH_DOCUMENT)
                || steps.contains(AuthenticationFlowStep.TAKE_PORTRAIT_WITH_PASSPORT);
        if (!alreadyContainsPortraitWithDocStep) {
            AuthenticationFlowStep portraitWithDocStep = documentType.equals(GarsavexConstants.PASSPORT) ?
                    AuthenticationFlowStep.TAKE_PORTRAIT_WITH_PASSPORT : AuthenticationFlowStep.TAKE_PORTRAIT_WITH_DOCUMENT;
            flow.addStep(portraitWithDocStep);
        } else {
            log.i("Flow already contains portrait-with-doc step, do nothing...");
        }
    }
}
