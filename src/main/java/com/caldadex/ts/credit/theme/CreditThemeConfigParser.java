/*
 * Reads a configuration file of bean nodes and turns it into credit themes keyed by id.
 * themesFromResource first gathers every SupportInformation and LoginPageConfiguration bean into
 * id-keyed maps through getConfigMap. A bean whose class attribute does not match can still
 * inherit through a parent attribute: the parent is built first, then shallow-cloned and overlaid
 * with the child's properties. Each bean whose class attribute names CreditTheme then becomes a
 * theme, with its loginConfig and supportInfo refs resolved against those maps. All property
 * values are applied by reflection through ClassUtils.setPropertyValue.
 */
package com.caldadex.ts.credit.theme;

import com.caldadex.ana.utils.PubliclyCloneable;
import com.caldadex.ana.utils.config.ConfigNode;
import com.caldadex.ana.utils.config.Configuration;
import com.caldadex.ana.utils.config.ConfigurationException;
import com.caldadex.ana.utils.reflect.ClassUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreditThemeConfigParser {

    private static final Logger logger = LoggerFactory.getLogger(CreditThemeConfigParser.class);

    /**
     * Theme property names that themeFromNode reads as booleans rather than strings; any other
     * theme property is passed on as a string.
     */
    private final Set<String> booleanPropertyNames = new HashSet<String>();

    /**
     * Default constructor.
     */
    public CreditThemeConfigParser() {
	super();
	booleanPropertyNames.add("showInstruction");
	booleanPropertyNames.add("usingWLDir");
	booleanPropertyNames.add("acceptLater");
	booleanPropertyNames.add("custColumnsBoldFont");
	booleanPropertyNames.add("subjectPricesOnMatchingStartDisabled");
	booleanPropertyNames.add("matchingParticipationReportDisabled");
	booleanPropertyNames.add("matchingJoinDirectionDisabled");
	booleanPropertyNames.add("matchingJoinAmountDisabled");
	booleanPropertyNames.add("showFontStyleToggleMenuItem");
	booleanPropertyNames.add("showSuppressHedgeControls");
	booleanPropertyNames.add("canBrokerSeeJoinAlerts");
	booleanPropertyNames.add("showLiquidityPool");
	booleanPropertyNames.add("hideCounterpartyName");
	booleanPropertyNames.add("enableMatchingComments");
	booleanPropertyNames.add("enableVMPerLiquidityPool");
	booleanPropertyNames.add("showLiquidityPoolPrefix");
	booleanPropertyNames.add("ignoreVMLPDrawing");
	booleanPropertyNames.add("forceShowTradeIndicator");
	booleanPropertyNames.add("overrideThemeByLiquidityPool");
    }

    /**
     * Parses credit themes configuration file.
     * 
     * @param configFile
     *            themes definitions file
     * @return map of themes keyed by theme name
     * @throws ConfigurationException
     *             if any problem occurs during constructing theme definitions
     */
    public Map<String, CreditTheme> themesFromResource(String configFile) throws ConfigurationException {
	logger.info("Reading themes config file: " + configFile);
	Configuration configuration = new Configuration(configFile);

	// A null result is the only case that returns early, giving an empty map; an empty array skips
	// straight to an empty result.
	ConfigNode[] themesNode = configuration.getConfiguration().getChildNodes("bean");
	if (themesNode == null) {
	    logger.warn("No theme definitions were found in " + configFile + " file.");
	    return new LinkedHashMap<String, CreditTheme>();
	}

	// populate bean templates
	Map<String, SupportInformation> supportInformationMap;
	Map<String, LoginPageConfiguration> loginPageConfigurationMap;
	try {
	    // Templates are built before any theme because themes refer to them by id; reflection
	    // failures while building them come back wrapped as a ConfigurationException.
	    supportInformationMap = getConfigMap(themesNode, SupportInformation.class);
	    loginPageConfigurationMap = getConfigMap(themesNode, LoginPageConfiguration.class);
	} catch (Exception e) {
	    logger.error("Theme load failed.", e);
	    throw new ConfigurationException(e);
	}

	// populate themes
	Map<String, CreditTheme> themesMap = new LinkedHashMap<String, CreditTheme>();
	for (ConfigNode node : themesNode) {
	    if (isThemeNode(node)) {
		CreditTheme theme = themeFromNode(node, supportInformationMap, loginPageConfigurationMap);
		logger.info("Credit theme loaded: " + theme.getName());
		themesMap.put(theme.getName(), theme);
	    }
	}

	return themesMap;
    }

    /**
     * Walks every node, not just those of nodeClass, so that children linked by a parent attribute
     * are also picked up. Nodes that are neither of this class nor descended from one yield null
     * and are left out of the map.
     */
    private <T extends PubliclyCloneable> Map<String, T> getConfigMap(ConfigNode[] nodes, Class<T> nodeClass)
	    throws ConfigurationException, IllegalAccessException, InstantiationException {
	Map<String, T> configs = new HashMap<String, T>();

	for (ConfigNode node : nodes) {
	    populateOneNode(nodes, node, nodeClass, configs);
	}
	return configs;
    }

    private <T extends PubliclyCloneable> T populateOneNode(ConfigNode[] nodes, ConfigNode node, Class<T> nodeClass,
	    Map<String, T> configMap) throws ConfigurationException, IllegalAccessException, InstantiationException {
	String name = node.getAttributeString("id");
	// startNode
	if (isMyNode(node, nodeClass.getName())) {
	    if (configMap.containsKey(name)) {
		return configMap.get(name);
	    }
	    T supportInfo = nodeClass.newInstance();
	    populateProperties(node, supportInfo);
	    configMap.put(name, supportInfo);
	    logger.info("load configMap info: " + name + " " + supportInfo);
	    return supportInfo;
	} else { // not start node
	    // Any bean with a parent attribute, whatever its class, must name an existing id, or a
	    // ConfigurationException is thrown, even when the chain turns out to belong to another
	    // type.
	    if (node.hasAttribute("parent")) {
		String parentSupport = node.getAttributeString("parent");
		T parentConfig = configMap.get(parentSupport);
		if (parentConfig == null) {
		    logger.info("{} loads parent: {}...", name, parentSupport);
		    ConfigNode parentNode = getNodeByName(nodes, parentSupport);
		    if (parentNode == null) {
			throw new ConfigurationException("cannot find parent node ( " + parentSupport
				+ " ) for node: " + name);
		    }
		    // Recursion builds the whole parent chain on demand. For example, if A has class
		    // SupportInformation and B names A as its parent, reaching B first builds and caches
		    // A, then B.
		    parentConfig = populateOneNode(nodes, parentNode, nodeClass, configMap);
		}

		if (parentConfig != null) {
		    // The child starts from a clone of the parent and only its own properties are
		    // overwritten, so unset values are inherited; with the clone being shallow, mutable
		    // field values stay shared with the parent.
		    T supportInfo = (T) parentConfig.clone();
		    populateProperties(node, supportInfo);
		    configMap.put(name, supportInfo);
		    logger.info(" * load configMap info: " + name + " " + supportInfo);
		    return supportInfo;
		} // else parentConfig == null, it's not current type, skipping it.

	    } // else not need parent, it's not in this type.
	}
	// Reached for nodes of another type without a parent, or whose parent chain resolves to null
	// for this type.
	return null;
    }

    /**
     * find the target name.
     * 
     * @param nodes
     *            the nodes to search
     * @param nodeId
     *            the id of the node to find
     * @return the node with the given id, or null if none matches
     * @throws ConfigurationException
     */
    private ConfigNode getNodeByName(ConfigNode[] nodes, String nodeId) throws ConfigurationException {
	// Returns the first node in array order whose id equals nodeId, or null if none does.
	for (ConfigNode node : nodes) {
	    String name = node.getAttributeString("id");
	    if (nodeId.equals(name)) {
		return node;
	    }
	}
	return null;
    }

    /**
     * Writes each property child of beanNode onto the target by reflection, reading the value
     * attribute as a string unless handled below.
     */
    private void populateProperties(ConfigNode beanNode, Object supportInfo) throws ConfigurationException {
	ConfigNode[] propertyNodes = beanNode.getChildNodes("property");
	for (ConfigNode node : propertyNodes) {
	    String prop = node.getAttributeString("name");
	    // These names are never applied as plain strings here. overrideBannerArea on a
	    // LoginPageConfiguration is read as a Boolean; the rest are skipped, so arrays, links and
	    // titles with these names are not filled by this parser.
	    if ("technicalRequirements".equals(prop) || "technicalDownloadFiles".equals(prop)
		    || "overrideBannerArea".equals(prop) || "loginConfig".equals(prop)
		    || "techRequirementsTitle".equals(prop) || "linksMap".equals(prop)) {

		if ("overrideBannerArea".equals(prop) && supportInfo instanceof LoginPageConfiguration) {
		    Boolean value = node.getAttributeBoolean("value");
		    ClassUtils.setPropertyValue(supportInfo, prop, value);
		} else if ("loginTitle".equals(prop) && supportInfo instanceof LoginPageConfiguration) {
		    String value = node.getAttributeString("value");
		    ClassUtils.setPropertyValue(supportInfo, prop, value);
		}
		continue;
	    }
	    String value = node.getAttributeString("value");
	    ClassUtils.setPropertyValue(supportInfo, prop, value);
	}
    }

    /**
     * @param themeNode
     *            theme configuration node
     * @param supportMap
     *            support information beans keyed by id
     * @param configMap
     *            login page configuration beans keyed by id
     * @return credit theme populated from configuration node
     * @throws ConfigurationException
     */
    private CreditTheme themeFromNode(ConfigNode themeNode, Map<String, SupportInformation> supportMap,
	    Map<String, LoginPageConfiguration> configMap) throws ConfigurationException {

	// The theme's name comes from the node's id attribute, which also becomes its key in
	// themesFromResource.
	String name = themeNode.getAttributeString("id");
	CreditTheme theme = new CreditTheme();
	theme.setName(name);
	ConfigNode[] propertyNodes = themeNode.getChildNodes("property");
	for (ConfigNode node : propertyNodes) {
	    String prop = node.getAttributeString("name");

	    // A ref naming no known template gives null from the map lookup, so the theme gets a null
	    // config or support object.
	    if ("loginConfig".equals(prop)) {
		String configuration = node.getAttributeString("ref");
		theme.setLoginConfig(configMap.get(configuration));
	    } else if ("supportInfo".equals(prop)) {
		String support = node.getAttributeString("ref");
		theme.setSupportInfo(supportMap.get(support));
	    } else {
		if (booleanPropertyNames.contains(prop)) {
		    // Boolean properties go through getAttributeBoolean with true as the second argument.
		    boolean value = node.getAttributeBoolean("value", true);
		    ClassUtils.setPropertyValue(theme, prop, value);
		} else {

		    // Names CreditTheme marks as ignorable are dropped; every other remaining property is
		    // set as a string.
		    boolean ignoreProperty = CreditTheme.isPhase0IgnoreProperty(prop);
		    if (!ignoreProperty) {
			String value = node.getAttributeString("value");
			ClassUtils.setPropertyValue(theme, prop, value);
		    }
		}
	    }
	}

	return theme;
    }

    /**
     * @param node
     *            configuration bean node
     * @return true in case transmitted bean node is the theme one
     * @throws ConfigurationException
     *             if the node attributes cannot be read
     */
    private boolean isThemeNode(ConfigNode node) throws ConfigurationException {
	return isMyNode(node, CreditTheme.class.getName());
    }

    private boolean isMyNode(ConfigNode node, String claName) throws ConfigurationException {
	// The class attribute must equal the fully qualified class name exactly; nodes without one
	// never match.
	return node.hasAttribute("class") && node.getAttributeString("class").equals(claName);
    }

    /**
     * Manual run against a fixed local file: it builds the templates, then calls
     * themesFromResource and logs the resulting map.
     */
    private void testThemesFromResource() throws ConfigurationException {

	String configFile = "C:\\trading\\credit\\hurricane\\credit\\config\\theme-config.xml";

	logger.info("Reading themes config file: " + configFile);
	Configuration configuration = new Configuration(configFile);

	ConfigNode[] themesNode = configuration.getConfiguration().getChildNodes("bean");
	if (themesNode == null) {
	    logger.warn("No theme definitions were found in " + configFile + " file.");
	    return;
	}

	// populate bean templates
	Map<String, SupportInformation> supportInformationMap;
	Map<String, LoginPageConfiguration> loginPageConfigurationMap;
	try {
	    supportInformationMap = getConfigMap(themesNode, SupportInformation.class);
	    loginPageConfigurationMap = getConfigMap(themesNode, LoginPageConfiguration.class);
	    Map<String, CreditTheme> themeMap = themesFromResource(configFile);
	    logger.info("all theme : ");
	    logger.info(String.valueOf(themeMap));
	} catch (IllegalAccessException | InstantiationException e) {
	    e.printStackTrace();
	}
    }

    public static void main(String[] args) throws Exception {
	new CreditThemeConfigParser().testThemesFromResource();
    }

}
