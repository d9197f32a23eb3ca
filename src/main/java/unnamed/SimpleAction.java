package unnamed;

import com.cibenix.nemo.Nemo;

/**
 * Command 229: sets the variable named by param 1 to param 2, its references expanded.
 */
public class SimpleAction extends Action {
    public void execute() {
        String name = params.getString((short) 1);
        String value = params.getString((short) 2);
        if (name != null && value != null) Nemo.variables.set(name, Nemo.variables.expandTokens(value));
    }
}
