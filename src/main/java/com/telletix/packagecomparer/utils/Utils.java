/*
 * Holds process-wide settings and lookup tables as public static, non-final fields, so any class
 * can read them directly and a reassignment anywhere is seen by every later reader. It offers a
 * delimiter, a version string, a verbose flag, a list of metadata type names and a two-column
 * table keyed by type name.
 */
package com.telletix.packagecomparer.utils;

public class Utils  {
  
	 public static String delimiter	= ";";
	 
	 /**
	  * Stored as a string, so it keeps its exact text rather than a parsed numeric value.
	  */
	 public static String	version = "42.0";
	 
	 public static boolean verbose = true;
	 
	 /**
	  * The list is not fully alphabetical: CustomMetadata comes after CustomObject, so code that
	  * needs sorted order cannot rely on this array as written.
	  */
	 public static String[] metadataTypes = {
			"AnalyticSnapshot",
			"ApexClass",
			"ApexComponent",
			"ApexPage",
			"ApexTrigger",
			"AppMenu",
			"ApprovalProcess",
			"AssignmentRule",
			"AssignmentRules",
			"AutoResponseRules",
			"Community",
			"CustomApplication",
			"CustomField",
			"CustomLabel",
			"CustomLabels",
			"CustomObject",
			"CustomMetadata",
			"CustomObjectTranslation",
			"CustomPageWebLink",
			"CustomPermission",
			"CustomSite",
			"CustomTab",
			"EmailTemplate",
			"EntitlementProcess",
			"EscalationRules",
			"Flow",
			"Group",
			"HomePageComponent",
			"HomePageLayout",
			"InstalledPackage",
			"Layout",
			"Letterhead",
			"ListView",
			"ManagedTopics",
			"MatchingRules",
			"MilestoneType",
			"Network",
			"PermissionSet",
			"Profile",
			"Queue",
			"QuickAction",
			"RecordType",
			"RemoteSiteSetting",
			"Report",
			"ReportType",
			"Role",
			"SamlSsoConfig",
			"Scontrol",
			"Settings",
			"SharingOwnerRule",
			"SharingSet",
			"SiteDotCom",
			"StaticResource",
			"Translations",
			"ValidationRule",
			"WebLink",
			"Workflow",
			"WorkflowAlert",
			"WorkflowFieldUpdate",
			"WorkflowRule"
		};
	 
	 /**
	  * Each row holds two entries: a type name at index 0 and its paired lowercase-initial name at
	  * index 1. Some types here, such as AuraDefinitionBundle, FlexiPage and
	  * PlatformCachePartition, are absent from metadataTypes, so the two lists do not match one to
	  * one.
	  */
	 public static String[][] dict = {
			 {"AppMenu","appMenus"},
			 {"CustomApplication","applications"},
			 {"AssignmentRule","assignmentRules"},
			 {"AuraDefinitionBundle","aura"},
			 {"AutoResponseRules","autoResponseRules"},
			 {"PlatformCachePartition","cachePartitions"},
			 {"ApexClass","classes"},
			 {"CustomMetadata","customMetadata"},
			 {"EmailTemplate","email"},
			 {"EscalationRules","escalationRules"},
			 {"FlexiPage","flexipages"},
			 {"FlowDefinition","flowDefinitions"},
			 {"Flow","flows"},
			 {"Group","groups"},
			 {"HomePageLayout","homePageLayouts"},
			 {"InstalledPackage","installedPackages"},
			 {"CustomLabels","labels"},
			 {"Layout","layouts"},
			 {"CustomObjectTranslation","objectTranslations"},
			 {"CustomObject","objects"},
			 {"ApexPage","pages"},
			 {"PathAssistant","pathAssistants"},
			 {"Profile","profiles"},
			 {"Queue","queues"},
			 {"QuickAction","quickActions"},
			 {"RemoteSiteSetting","remoteSiteSettings"},
			 {"ReportType","reportTypes"},
			 {"Report","reports"},
			 {"SamlSsoConfig","samlssoconfigs"},
			 {"SharingRules","sharingRules"},
			 {"StaticResource","staticresources"},
			 {"CustomTab","tabs"},
			 {"Translations","translations"},
			 {"ApexTrigger","triggers"},
			 {"Workflow","workflows"},
			 {"ContentAsset","contentassets"},
			 {"DuplicateRule","duplicateRules"}
	 };
}
