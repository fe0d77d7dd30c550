/*
 * Loads theme-config.xml from the class path into CreditThemeLoader and checks the default theme's
 * name, images, support details and login page. A second test shows that a bean with a property
 * its class lacks makes the parser fail with a ConfigurationException caused by an
 * IllegalArgumentException.
 */
package com.caldadex.ts.credit.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caldadex.ana.utils.config.ConfigurationException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

public class CreditThemeConfigParserTest {

	@Test
	public void shippedThemeFileGivesCreditMatchWithSupportAndLoginPage() throws Exception {
		Map<String, CreditTheme> themes = new CreditThemeConfigParser().themesFromResource("/resources/theme-config.xml");
		CreditThemeLoader loader = CreditThemeLoader.getInstance();
		// The loader answers all the look-ups below from this map.
		loader.setThemesMap(themes);

		CreditTheme theme = loader.getUserDefaultTheme();
		assertNotNull("default theme CreditMatch", theme);
		assertEquals("CreditMatch", theme.getName());
		assertFalse(theme.isUsingWLDir());
		// Both image names must resolve on the class path under /resources/images/login/.
		assertNotNull(theme.getClass().getResource("/resources/images/login/" + theme.getTextImageName()));
		assertNotNull(theme.getClass().getResource("/resources/images/login/" + theme.getLogoImageName()));

		SupportInformation support = theme.getSupportInfo();
		assertFalse(support.getCompany().isEmpty());
		assertTrue(support.getSupportEmail().contains("@"));
		// the Boolean getter with its Boolean setter loads
		LoginPageConfiguration login = theme.getLoginConfig();
		assertEquals(Boolean.FALSE, login.isOverrideBannerArea());
		assertFalse(login.getLoginTitle().isEmpty());
		// An unknown name gives back the default theme object itself.
		assertSame(theme, loader.getThemeByName("no such theme"));
	}

	@Test
	public void unknownPropertyAbortsTheLoad() throws Exception {
		File file = File.createTempFile("theme", ".xml");
		file.deleteOnExit();
		// The support bean sets company and then noSuchProperty; the theme bean refers to it by
		// its id.
		String xml = "<beans><bean id='s' class='com.caldadex.ts.credit.theme.SupportInformation'>"
				+ "<property name='company' value='X'/><property name='noSuchProperty' value='y'/></bean>"
				+ "<bean id='T' class='com.caldadex.ts.credit.theme.CreditTheme'><property name='supportInfo' ref='s'/></bean></beans>";
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		try {
			new CreditThemeConfigParser().themesFromResource(file.getAbsolutePath());
			fail("loaded a theme with an unknown property");
		} catch (ConfigurationException e) {
			// The cause's text serves as the assertion message, so a wrong cause shows what it
			// was.
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IllegalArgumentException);
		}
	}
}
