/*
 * Wraps a CallDescriptor as a RemoteCall. accept casts the client to ApiDefinition.Client and the
 * result holder to TaskSource before throwing, so arguments of any other type raise
 * ClassCastException.
 */
package dalvato;

import apibase.ApiDefinition;
import gmscall.CallDescriptor;
import gmstasks.TaskSource;

public final class ApiCall implements RemoteCall {
	public CallDescriptor apiMethod;

	public ApiCall(CallDescriptor apiMethod) {
		this.apiMethod = apiMethod;
	}

	// Has no implementation and always throws
	@Override
	public final void accept(Object client, Object resultHolder) {
		ApiDefinition.Client apiClient = (ApiDefinition.Client) client;
		TaskSource taskSource = (TaskSource) resultHolder;
		throw null;
	}
}
