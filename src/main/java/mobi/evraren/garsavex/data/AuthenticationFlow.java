package mobi.evraren.garsavex.data;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The capture steps of one flow, run in list order. The active step is the one at the current
 * position; once the position passes the last step the flow is finished.
 */
public class AuthenticationFlow {

    private final List<AuthenticationFlowStep> steps;
    private int activeStepIndex = 0;

    public AuthenticationFlow(List<AuthenticationFlowStep> steps) {
        this.steps = new ArrayList<>(steps);
    }

    /**
     * @return the step to run now, or null when the flow is finished
     */
    @Nullable
    public AuthenticationFlowStep getActiveStep() {
        if (isFinished()) {
            return null;
        }
        return steps.get(activeStepIndex);
    }

    /**
     * Moves on to the next step. A finished flow stays finished.
     */
    public void nextStep() {
        if (!isFinished()) {
            activeStepIndex++;
        }
    }

    public boolean isFinished() {
        return activeStepIndex >= steps.size();
    }

    public List<AuthenticationFlowStep> getSteps() {
        return steps;
    }

    /**
     * Appends the step after the last one, so it runs after every step already in the flow.
     */
    public void addStep(AuthenticationFlowStep step) {
        steps.add(step);
    }
}
