/*
 * Supplies the package's table of contents to the navigation list and substitutes an empty table
 * named "toc" when no package or table is available.
 */
package cn.jalnotia.epub;

import org.readium.sdk.android.components.navigation.NavigationTable;

public class TableOfContentsActivity extends NavigationTableActivity {

	@Override
	protected NavigationTable getNavigationTable() {
		NavigationTable toc = null;
		if (pckg != null) {
			toc = pckg.getTableOfContents();
		}
		if (toc == null) {
			toc = new NavigationTable("toc", "", "");
		}
		return toc;
	}

}
