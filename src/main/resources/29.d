story_monk.png
师父：总算过了河，多亏了老鼋相助。
