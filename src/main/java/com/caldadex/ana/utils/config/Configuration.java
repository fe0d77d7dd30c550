package com.caldadex.ana.utils.config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * An XML configuration file read into {@link ConfigNode}s. The name is looked up on the class path
 * first and then as a file path.
 */
public class Configuration
{
	private final ConfigNode root;

	public Configuration(String name) throws ConfigurationException
	{
		URL url = Configuration.class.getResource(name);
		try
		{
			if (url == null)
			{
				File file = new File(name);
				if (!file.isFile())
				{
					throw new ConfigurationException("Configuration not found on the class path or as a file: " + name);
				}
				url = file.toURI().toURL();
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document;
			try (InputStream in = url.openStream())
			{
				document = builder.parse(in, url.toExternalForm());
			}
			root = new ConfigNode(document.getDocumentElement());
		}
		catch (ConfigurationException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ConfigurationException(new IllegalStateException("Cannot read configuration " + name, e));
		}
	}

	/**
	 * @return the root element of the file
	 */
	public ConfigNode getConfiguration()
	{
		return root;
	}
}
