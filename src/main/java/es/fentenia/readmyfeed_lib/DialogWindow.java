package es.fentenia.readmyfeed_lib;

/**
 * Dialog events for the screens that ask the user to confirm an action.
 */
class DialogWindow {

	interface EventsManager {
		void onDialogSuccess();

		void onDialogCancel();
	}
}
