package com.caldadex.ana.utils.config;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One element of an XML configuration file: its attributes and its child elements.
 */
public class ConfigNode
{
	private final Element element;

	ConfigNode(Element element)
	{
		this.element = element;
	}

	/**
	 * Direct child elements with the given tag name, in file order. Never null; empty when there
	 * are none.
	 */
	public ConfigNode[] getChildNodes(String name)
	{
		List<ConfigNode> nodes = new ArrayList<ConfigNode>();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(((Element) child).getTagName()))
			{
				nodes.add(new ConfigNode((Element) child));
			}
		}
		return nodes.toArray(new ConfigNode[nodes.size()]);
	}

	public boolean hasAttribute(String name)
	{
		return element.hasAttribute(name);
	}

	/**
	 * @return the attribute value, or null if the attribute is absent
	 */
	public String getAttributeString(String name) throws ConfigurationException
	{
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * @return TRUE or FALSE for "true"/"false" (any case, trimmed), null if the attribute is absent
	 * @throws ConfigurationException if the value is neither
	 */
	public Boolean getAttributeBoolean(String name) throws ConfigurationException
	{
		String value = getAttributeString(name);
		if (value == null)
		{
			return null;
		}
		value = value.trim();
		if ("true".equalsIgnoreCase(value))
		{
			return Boolean.TRUE;
		}
		if ("false".equalsIgnoreCase(value))
		{
			return Boolean.FALSE;
		}
		throw new ConfigurationException("Attribute " + name + " of <" + element.getTagName() + "> is not a boolean: " + value);
	}

	/**
	 * As {@link #getAttributeBoolean(String)}, giving dflt when the attribute is absent.
	 */
	public boolean getAttributeBoolean(String name, boolean dflt) throws ConfigurationException
	{
		Boolean value = getAttributeBoolean(name);
		return value == null ? dflt : value.booleanValue();
	}

	@Override
	public String toString()
	{
		return "<" + element.getTagName() + (hasAttribute("id") ? " id=" + element.getAttribute("id") : "") + ">";
	}
}
