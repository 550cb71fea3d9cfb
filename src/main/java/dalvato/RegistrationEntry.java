package dalvato;

import com.google.android.gms.common.api.internal.p1_2;

import apibase.ApiHandle;

/**
 * Plain holder whose fields are fixed at construction. The count argument is stored as id.
 */
public final class RegistrationEntry {
	public final p1_2 registration;
	public final int id;
	public final ApiHandle api;

	public RegistrationEntry(p1_2 downloadRegistration, int count, ApiHandle net) {
		this.registration = downloadRegistration;
		this.id = count;
		this.api = net;
	}
}
