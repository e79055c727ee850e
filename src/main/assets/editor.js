// The web note editor: makes the note's body editable, carries out the toolbar's commands and
// tells the app (window.HtmlEditor) which commands are active at the caret.
var mx_editor = {
    stateCommands: ['bold', 'italic', 'strikeThrough', 'underline', 'insertUnorderedList',
        'insertOrderedList', 'justifyLeft', 'justifyCenter', 'justifyRight', 'justifyFull'],

    init: function () {
        document.body.contentEditable = 'true';
        document.addEventListener('selectionchange', mx_editor.reportState);
        document.body.addEventListener('keyup', mx_editor.reportState);
        document.body.addEventListener('click', function () {
            mx_editor.reportState();
            if (window.HtmlEditor) {
                window.HtmlEditor.showIME(false);
            }
        });
        document.body.focus();
        mx_editor.reportState();
    },

    execCommand: function (command, value) {
        if (command === 'h1' || command === 'h2') {
            document.execCommand('formatBlock', false, '<' + command + '>');
        } else {
            document.execCommand(command, false, value === undefined ? null : value);
        }
        mx_editor.reportState();
    },

    reportState: function () {
        var enabled = [];
        for (var i = 0; i < mx_editor.stateCommands.length; i++) {
            try {
                if (document.queryCommandState(mx_editor.stateCommands[i])) {
                    enabled.push(mx_editor.stateCommands[i]);
                }
            } catch (e) {
            }
        }
        var block = '';
        try {
            block = String(document.queryCommandValue('formatBlock')).toLowerCase();
        } catch (e) {
        }
        if (block === 'h1' || block === 'h2') {
            enabled.push(block);
        }
        var selection = window.getSelection();
        var pos = selection && selection.rangeCount > 0 ? selection.getRangeAt(0).startOffset : 0;
        if (window.HtmlEditor) {
            window.HtmlEditor.updateButtonStatus(enabled.join(','), pos);
        }
    }
};
