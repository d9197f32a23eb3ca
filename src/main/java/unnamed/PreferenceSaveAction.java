package unnamed;

import com.cibenix.nemo.Nemo;

public final class PreferenceSaveAction extends Action
{
	// ---------------------------------------------------------------------------------
	// Operations
	
	public final void execute()
	{
		// Get key
		Short key = (Short) params.getParam((short) 1);
		
		// Get value
		String value = params.getString((short) 2);
		
		// Save the preference
		if (key != null && value != null)
		{
			// Both key and value are needed. References in the value are expanded through
			// Nemo.variables before it is stored.
			value = Nemo.variables.expandTokens(value);
			Nemo.broker.putResponse(key, value);
		}
	}
}
