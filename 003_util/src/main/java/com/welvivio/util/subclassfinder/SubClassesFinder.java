package com.welvivio.util.subclassfinder;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
* Finds all subclasses/implementations of a given interface/superclass within a
* package.
*
*/
public class SubClassesFinder {

	/**
	 * Caches this class so its loader can be used when no ClassLoader is passed.
	 */
	static Class selfClass;
	
	public static Collection find(String packagePattern, String className) {
		return find(null, packagePattern, className);		
	}
	
	/**
	* Finds and returns all the classes in the given package that are
	* subclasses or implementations (depending on whether the superclassOrInterface
	* is a class or an interface).
	*/
	public static Collection find(ClassLoader cl, String packagePattern, String className) {
			
		ArrayList list = new ArrayList();
		return find(cl, packagePattern, className, list);
	}
	
	private static Collection find(ClassLoader cl, String packagePattern, String className, List list) {
		if(cl == null) {
			Class c = selfClass;
			if(c == null) {
				try {
					c = Class.forName("com.welvivio.util.subclassfinder.SubClassesFinder");					
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}							
				selfClass = c;
			}
			cl = c.getClassLoader();			
		}
		
		try {
			// The target type is resolved through Class.forName, not through cl, so it must be
			// visible to this class's loader.
			Class classClass = Class.forName(className);						
			packagePattern = packagePattern.replace('.', '/');
		    return find(cl, packagePattern, classClass, list);
		}catch (ClassNotFoundException ex) {
		    System.err.println("Class "+className+" not found!");
		}
		// Null, not an empty collection, signals that the class name could not be resolved.
		return null;
	}
	
	/**
	 * Find the subpackages of a give package.
	 * 
	 * @param cl ClassLoader which contains the current package
	 * @param packageName Name of the base package
	 */
	private static Collection findSubPackages(ClassLoader cl, String packageName) {
		URL url = cl.getResource(packageName);

		if (url == null) {
			System.out.println("URL for the resource " + packageName
					+ " not found");
			return null;
		}
		// A directory that exists on disk means a file URL; otherwise the URL is treated as a jar
		// entry.
		File directory = toFile(url);
		if (directory.exists()) {
			return findSubInDirectory(packageName, directory);
		} else {
			return findSubInJar(packageName, url);
		}
	}

	/**
	 * The file a URL names, with escapes such as %20 decoded; a URL that is no file URI, such as a
	 * jar entry, gives its plain path, which does not exist on disk.
	 */
	private static File toFile(URL url) {
		try {
			return new File(url.toURI());
		} catch (Exception e) {
			return new File(url.getFile());
		}
	}

	private static Collection findSubInDirectory(String packageName, File directory) {
		File[] files = directory.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
		int n = files == null ? 0 : files.length;
		if(n == 0) return Collections.EMPTY_LIST;
		
		ArrayList list = new ArrayList(n);
		for (int i = 0; i < n; i++) {
			list.add(packageName + "/" + files[i].getName());
		}
		return list;
	}

	private static Collection findSubInJar(String packageName, URL url) {
		ArrayList list = new ArrayList();
		try {
			JarURLConnection conn = (JarURLConnection) url.openConnection();
			String starts = conn.getEntryName();
			// The trailing slash keeps "a/b" from matching a sibling such as "a/bc".
			if(!starts.endsWith("/"))
				starts = starts + "/";			
			JarFile jfile = conn.getJarFile();
			Enumeration e = jfile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				if(entry.isDirectory()) {
					String entryname = entry.getName();
					if(entryname.endsWith("/"))
						entryname = entryname.substring(0, entryname.length() - 1);
					if(entryname.startsWith(starts)) {
						String trail = entryname.substring(starts.length());
						// Keeps only direct children: for starts "a/b/", "a/b/c" is kept but
						// "a/b/c/d" is skipped.
						if(trail.length() > 0 && trail.indexOf('/') < 0) {
							list.add(packageName + "/"+trail);
						}
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return list;
	}
	
	private static void expandPackages(ClassLoader cl, String packageName, ArrayList list) {		
		String pre = null, suf = null;
		
		int doublestar = packageName.indexOf("/**/");
		
		if(doublestar < 0) {
			if(packageName.endsWith("/**")) {
				doublestar = packageName.length() - 3;
			}
		}
		
		int star = packageName.indexOf("/*/");
		if(star < 0) {
			if(packageName.endsWith("/*")) {
				star = packageName.length() - 2;
			}
		}
		
		// Whichever wildcard comes first is expanded; the rest of the pattern is handled by
		// recursing on each expanded prefix.
		if(doublestar >= 0 && (star < 0 || star > doublestar)) {
			pre = packageName.substring(0, doublestar);
			if(doublestar + 4 <= packageName.length())
				suf = packageName.substring(doublestar + 4);
			else
				suf = "";
			ArrayList prelist;
			// With no suffix the expanded packages are final results; otherwise they are collected
			// separately and the suffix is appended to each.
			if(suf.length() == 0)
				prelist = list;
			else
				prelist = new ArrayList();
			// "**" also matches zero levels, so the prefix itself is included.
			prelist.add(pre);
			//add all subdirectories
			Collection subs = findSubPackages(cl, pre);
			if(subs != null) {
				for(Iterator it = subs.iterator(); it.hasNext();) {
					String subpat = (String) it.next();
					expandPackages(cl, subpat + "/**", prelist);
				}
				if(suf.length() > 0) {
					for(Iterator preit = prelist.iterator(); preit.hasNext(); ) {
						String prepackage = (String) preit.next();
						expandPackages(cl, prepackage + "/" + suf, list);
					}
				}
			}
		}
		else if(star >= 0) {
			pre = packageName.substring(0, star);
			if(star + 3 <= packageName.length())
				suf = packageName.substring(star + 3);
			else
				suf = "";
			ArrayList prelist;
			if(suf.length() == 0)
				prelist = list;
			else
				prelist = new ArrayList();
			
			//add all subdirectories
			Collection subs = findSubPackages(cl, pre);
			if(subs != null) {
				for(Iterator it = subs.iterator(); it.hasNext();) {
					String subpat = (String) it.next();
					prelist.add(subpat);
				}				
				if(suf.length() > 0) {
					for(Iterator preit = prelist.iterator(); preit.hasNext(); ) {
						String prepackage = (String) preit.next();
						expandPackages(cl, prepackage+ "/" + suf, list);
					}
				}
			}
		}
		else {
			// A pattern with no wildcard is used as a single package.
			list.add(packageName);
		}
	}
	
	private static Collection find(ClassLoader cl, String packagePattern, Class classClass, List list) {		
		ArrayList packageList = new ArrayList();
		expandPackages(cl, packagePattern, packageList);
		for(Iterator it = packageList.iterator(); it.hasNext();) {
			String packageName = (String)it.next();
			URL url = cl.getResource(packageName);
		
			if(url == null) {
				System.out.println("URL for the resource " + packageName + " not found");
				// One missing package aborts the whole search and discards the matches already
				// found.
				return null;
			}
			File directory = toFile(url);
			if (directory.exists()) {
			    findInDirectory(packageName, classClass,
			    		directory, list);
			}
			else {		
			    findInJar(classClass, url, list);
			}
		}			
		return list; 
    }
	
	private static Collection findInDirectory(String packageName, Class classClass,
	        File directory, List list) {			
	    if(packageName.startsWith("/")) packageName = packageName.substring(1); 
	    // Converts the path back to a dotted name for Class.forName, e.g. "/a/b" becomes "a.b".
	    packageName = packageName.replace('/', '.');
	    
	    String[] files = directory.list();

	    for(int i=0; i<files.length; i++) {
	        if(files[i].endsWith(".class")) {
	            String classname = files[i].substring(0,files[i].length()-6);
	            try {
	                // Loading goes through Class.forName, which initializes each class found.
	                final Class clazz = Class.forName(packageName+"."+ classname);	
					if (isValidCandidate(classClass, clazz)) {
						list.add(clazz);            
					}
	            }
	            catch (ClassNotFoundException cnfex) {
	                System.err.println(cnfex);
	            }
	        }
	    }	    
	    return list;	    
	}
	
	private static Collection findInJar(Class classClass, URL url, List list) {

		try {
			JarURLConnection conn = (JarURLConnection) url.openConnection();
			String starts = conn.getEntryName();

			JarFile jfile = conn.getJarFile();
			Enumeration e = jfile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				String entryname = entry.getName();
				if(entryname.startsWith(starts)
						&& (entryname.lastIndexOf('/') <= starts.length())
						&& entryname.endsWith(".class")) {
					// Removes the 6-character ".class" suffix.
					String classname = entryname.substring(0, entryname.length() - 6);
					if (classname.startsWith("/"))
						classname = classname.substring(1);
					classname = classname.replace('/', '.');
					try {
		                final Class clazz = Class.forName(classname);
						if (isValidCandidate(classClass, clazz))
							list.add(clazz);
					}
					catch (Throwable t) {
						System.err.println("Error loading "+classname);
						t.printStackTrace();
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return list;
	}
	
	//--------------------------------------------------------------------------
	/**
	* Tests if the given class is a valid candidate for adding to the collection
	* of subclasses or implementations.
	*
	* In order to be valid it has to:
	* <ul>
	* <li>be a implementation of the given interface,
	* <li>be public,
	* <li>not be declared abstract,
	* <li>have a public constructor
	* </ul>
	*/
	private static boolean isValidCandidate(Class superclass, Class candidate) {
		
	    // Check whether it's a implementation of the given interface or not.
	    //
	    if (!superclass.isAssignableFrom(candidate)) {		
	        return false;
	    }
	    
	    // Check whether it's public and not abstract.
	    //
	    int mods= candidate.getModifiers();
	    if (!Modifier.isPublic(mods) || Modifier.isAbstract(mods)) {
	        return false;
	    } 
	    
	    // Check whether it has at least one public constructor.
	    // Doesn't matter what parameters it takes since we're not going to
	    // instantiate this directly anyway.
	    //
	    Constructor[] constructors= candidate.getConstructors();
	    if (constructors.length < 1) {
	        return false;
	    }
	    
	    // getConstructors already returns only public constructors, so any entry passes this
	    // check.
	    for (int i= constructors.length - 1; i >= 0; i--) {
	        if (Modifier.isPublic(constructors[i].getModifiers())) {
	        	
	            return true;
	        }
	    }
	    return false;
	}
	
    public static Collection translateClassesToNames(Collection classes) {
    	
    	ArrayList names = new ArrayList();
    	
    	Iterator iterator = classes.iterator();
    	while(iterator.hasNext()) {
    		Class clazz = (Class) iterator.next();
    		names.add(clazz.getName());
    	}
        return names;
    }

	/**
	 * Calls getAllImplementationNames(..) with the package name from the class
	 * supplied in dynamicInterface. 
	 * 
	 * @param dynamicInterface
	 * @see #getAllImplementationNames(ClassLoader, Class, String)
	 */
	public static Collection getAllImplementationNames(ClassLoader cl, Class dynamicInterface) {
	
		return getAllImplementationNames(cl, dynamicInterface, dynamicInterface.getPackage().getName());
	}

	/**
	 * Calls getAllImplementationClasses(..) with the package name from the class
	 * supplied in dynamicInterface. 
	 * 
	 * @param dynamicInterface
	 * @see #getAllImplementationClasses(ClassLoader, Class, String)
	 */
	public static Collection getAllImplementationClasses(ClassLoader cl, Class dynamicInterface) {
	
		return getAllImplementationClasses(cl, dynamicInterface, dynamicInterface.getPackage().getName());
	}

	/**
	 * Get objects that are subclass objects for the given interface contained
	 * in the given <b>packages</b>.
	 * 
	 * @param dynamicInterface interface the new classes should implement.
	 * @param packages a list of package names seperated by semicolon (;) or colon (:).
	 * @return a collection of all classes found in packages contained in packages.
	 */
	public static Collection getAllImplementationClasses(ClassLoader cl, Class dynamicInterface, String packages) {
		String className = dynamicInterface.getName();
		
		Collection allClasses = new ArrayList();

		// Semicolons and colons both separate package entries; empty entries are skipped.
		StringTokenizer st = new StringTokenizer(packages, ";:");
		
		while (st.hasMoreTokens()) {
			String packageName = st.nextToken();

			// Slash or backslash separators are normalized to dots, and a trailing dot is dropped.
			packageName = packageName.replace('/', '.').replace('\\', '.');
			if (packageName.endsWith("."))
				packageName = packageName.substring(0, packageName.length() - 1);
			
			Collection coll = find(cl, packageName, className);
			
			if (coll != null && coll.size() > 0) {
				for (Iterator iter = coll.iterator(); iter.hasNext(); ) {
					Class element = (Class) iter.next();
					
					// Removes classes found under more than one pattern while keeping first-seen
					// order.
					if (!allClasses.contains(element))
						allClasses.add(element);
				}
			}
		}
		return allClasses;
	}
	
	public static Collection getAllImplementationNames(ClassLoader cl, Class dynamicInterface, String packages) {
		// fall back to the interface's own package when no packages are given
		Collection allClasses = getAllImplementationClasses(cl, dynamicInterface,
				packages != null ? packages : dynamicInterface.getPackage().getName());
		return translateClassesToNames(allClasses);
	}
}
