package dalvato;

import com.google.android.gms.common.api.internal.p1_2;

import apibase.ApiHandle;

/**
 * Plain holder whose fields are fixed at construction.
 */
public final class RegistrationEntry {
	public final p1_2 registration;
	public final int id;
	public final ApiHandle api;

	public RegistrationEntry(p1_2 registration, int id, ApiHandle api) {
		this.registration = registration;
		this.id = id;
		this.api = api;
	}
}
