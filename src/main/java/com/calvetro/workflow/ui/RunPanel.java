package com.calvetro.workflow.ui;

import com.calvetro.workflow.executer.ScriptRunner;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.rap.rwt.service.ServerPushSession;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Run folder, Run button, status and log of a job or pipeline run. The run goes on a thread
 * of its own; its log lines and exit status reach the page through a server push session.
 */
public class RunPanel {

	/** Runs in the given folder and returns the exit status; called off the UI thread. */
	public interface Runner {
		int run(File runFolder, Consumer<String> onLine) throws Exception;
	}

	private final Text folderText;
	private final Button runButton;
	private final Label status;
	private final Text log;

	/**
	 * @param check called on the UI thread before the run: null lets it start, else why not
	 */
	public RunPanel(Composite parent, String name, Supplier<String> check, Runner runner) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(3, false));
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label label = new Label(panel, SWT.NONE);
		label.setText("Run folder");
		folderText = new Text(panel, SWT.BORDER);
		folderText.setMessage("a new folder under the runs folder");
		folderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		runButton = new Button(panel, SWT.PUSH);
		runButton.setText("Run");
		status = new Label(panel, SWT.WRAP);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		log = new Text(panel, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd.heightHint = 200;
		log.setLayoutData(gd);
		runButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String problem = check.get();
				if (problem != null) {
					status.setText(JobForm.literal("Not started: " + problem));
					status.getParent().layout();
					return;
				}
				// A blank folder field gives a new run folder named from the job id; otherwise the
				// typed path is used as it stands.
				File folder = folderText.getText().trim().isEmpty() ? ScriptRunner.newRunFolder(name)
						: new File(folderText.getText().trim());
				// mkdirs does nothing when the folder exists, so an existing folder is reused.
				folder.mkdirs();
				start(runner, folder);
			}
		});
	}

	private void start(Runner runner, File folder) {
		Display display = log.getDisplay();
		// The push session lets asyncExec updates from the run thread reach the page without a
		// user request. It is stopped by the last update.
		ServerPushSession push = new ServerPushSession();
		push.start();
		// Disabled until the run ends, so a panel runs one job at a time.
		runButton.setEnabled(false);
		log.setText("");
		status.setText("Running in " + folder.getAbsolutePath());
		new Thread(() -> {
			String result;
			try {
				// Each log line is posted on its own. The check skips lines that arrive after the
				// panel was disposed.
				int rc = runner.run(folder, line -> display.asyncExec(() -> {
					if (!log.isDisposed())
						log.append(line + "\n");
				}));
				result = (rc == 0 ? "Finished" : "Failed") + " with exit status " + rc + " in " + folder.getAbsolutePath();
			} catch (Exception ex) {
				// A failed start or a thrown error still ends with a status and a re-enabled
				// button.
				result = "Failed: " + ex;
			}
			// An effectively final copy, as the lambda needs.
			String text = result;
			display.asyncExec(() -> {
				if (!status.isDisposed()) {
					status.setText(JobForm.literal(text));
					runButton.setEnabled(true);
					status.getParent().layout();
				}
				// Outside the check, so the session stops even when the panel is gone.
				push.stop();
			});
		}, "run " + folder.getName()).start();
	}
}
