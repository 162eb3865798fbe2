package org.eclipse.rap.e4;

/**
 * Plain-JVM stand-in for RAP e4's application configuration (the real one needs OSGi and is
 * served by no registry): the URI of the application model and of the lifecycle class.
 */
public class E4ApplicationConfig {

	private final String xmiURI;
	private final String lifecycleURI;

	private E4ApplicationConfig(String xmiURI, String lifecycleURI) {
		this.xmiURI = xmiURI;
		this.lifecycleURI = lifecycleURI;
	}

	/**
	 * @param xmiURI the model as platform:/plugin/&lt;bundle&gt;/&lt;path&gt;, read from the classpath
	 *            file &lt;path&gt;
	 * @param lifecycleURI the lifecycle class as bundleclass://&lt;bundle&gt;/&lt;class name&gt;
	 */
	public static E4ApplicationConfig create(String xmiURI, String lifecycleURI) {
		return new E4ApplicationConfig(xmiURI, lifecycleURI);
	}

	public String getXmiURI() {
		return xmiURI;
	}

	public String getLifecycleURI() {
		return lifecycleURI;
	}

}
