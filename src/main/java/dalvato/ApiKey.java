package dalvato;

import apibase.ApiDefinition;
import gmsutil.ObjectUtil;

/**
 * This class defines a key to register an API client connection.
 */
public final class ApiKey {
	private final ApiDefinition api;
	private final ApiDefinition.Options options;
	private final String tag;
	/**
	 * Computed once at construction from the same three fields that equals compares, so hashCode
	 * never recomputes it.
	 */
	private final int hash;

	private ApiKey(ApiDefinition api, ApiDefinition.Options options, String tag) {
		this.api = api;
		this.options = options;
		this.tag = tag;
		hash = ObjectUtil.hashCode(api, options, tag);
	}

	/**
	 * Creates an ApiKey for the given parameters.
	 *
	 * @param api     the api the key is for
	 * @param options the key's options
	 * @param tag     the key's tag
	 * @param <O>     the options type
	 * @return the ApiKey
	 */
	public static <O extends ApiDefinition.Options> ApiKey create(ApiDefinition api,
	                                                              O options, String tag) {
		return new ApiKey(api, options, tag);
	}

	/**
	 * Overrides {@link Object#equals(Object)} to compare this key with another
	 * object. A <code>ApiKey</code> is only equal to another
	 * <code>ApiKey</code> with an equal API, equal options and an equal tag.
	 *
	 * @param o the object to compare with this one.
	 * @return true if and only if the object given represents an ApiKey
	 * equivalent to this one.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o == null) {
			return false;
		} else if (o == this) {
			return true;
		} else if (!(o instanceof ApiKey)) {
			return false;
		} else {
			ApiKey key = (ApiKey) o;
			// ApiKey is final, so instanceof already excludes subclasses and equality stays
			// symmetric.
			return ObjectUtil.equal(api, key.api)
					&& ObjectUtil.equal(options, key.options)
					&& ObjectUtil.equal(tag, key.tag);
		}
	}

	/**
	 * Returns the hashcode computed from the API, options and tag when the key
	 * was created.
	 *
	 * @return the hashcode for this <code>ApiKey</code>
	 */
	@Override
	public final int hashCode() {
		return hash;
	}

	/**
	 * Returns the name of the API this key belongs to.
	 */
	public final String getApiName() {
		// Throws NullPointerException when the key was created with a null api.
		return api.getName();
	}
}
